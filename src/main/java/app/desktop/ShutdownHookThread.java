package app.desktop;

/**
 * Runs the shutdown of AppContext2 when the JVM exits.
 */
class ShutdownHookThread extends Thread {
    final DocumentEventHandler handler;

    ShutdownHookThread(DocumentEventHandler documentEventHandler) {
        handler = documentEventHandler;
    }

    @Override
    public void run() {
        AppContext2.shutdown();
    }
}
