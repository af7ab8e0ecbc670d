/*
 * Stand-in content server (see ContentServer): the actions of the Player area.
 */
package contentserver;

class PlayerActions {

    static void register(final ContentServer server) {
    }
}
