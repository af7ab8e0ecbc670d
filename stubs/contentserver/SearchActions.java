/*
 * Stand-in content server (see ContentServer): the actions of the Search area.
 */
package contentserver;

class SearchActions {

    static void register(final ContentServer server) {
    }
}
