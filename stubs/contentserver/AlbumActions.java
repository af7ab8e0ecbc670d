/*
 * Stand-in content server (see ContentServer): the actions of the Album area.
 */
package contentserver;

class AlbumActions {

    static void register(final ContentServer server) {
    }
}
