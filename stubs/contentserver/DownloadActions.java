/*
 * Stand-in content server (see ContentServer): the actions of the Download area.
 */
package contentserver;

class DownloadActions {

    static void register(final ContentServer server) {
    }
}
