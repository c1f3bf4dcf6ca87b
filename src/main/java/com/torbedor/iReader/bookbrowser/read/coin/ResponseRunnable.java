/*
 * Carries an HTTP result onto the handler's thread, then hands it with the listener's task id to
 * handleReadTaskResponse.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

class ResponseRunnable implements Runnable {
    final TaskInfoHttpListener listener;
    final Object data;

    ResponseRunnable(TaskInfoHttpListener taskInfoHttpListener, Object obj) {
        this.listener = taskInfoHttpListener;
        this.data = obj;
    }

    @Override
    public void run() {
        this.listener.manager.handleReadTaskResponse(this.data, this.listener.taskId);
    }
}
