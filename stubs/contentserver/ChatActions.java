/*
 * Stand-in content server (see ContentServer): the actions of the Chat area.
 */
package contentserver;

class ChatActions {

    static void register(final ContentServer server) {
    }
}
