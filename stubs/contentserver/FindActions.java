/*
 * Stand-in content server (see ContentServer): the actions of the Find area.
 */
package contentserver;

class FindActions {

    static void register(final ContentServer server) {
    }
}
