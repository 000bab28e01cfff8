package app.desktop;

/**
 * Runs the shutdown of LineChain when the JVM exits.
 */
class ShutdownHookThread extends Thread {
    final DocumentEventHandler handler;

    ShutdownHookThread(DocumentEventHandler documentEventHandler) {
        handler = documentEventHandler;
    }

    @Override
    public void run() {
        LineChain.shutdown();
    }
}
