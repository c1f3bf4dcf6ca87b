/*
 * Opens a new KnowledgeFragment through the presenter's view and passes it the view's own
 * arguments, using startDyncFragmentForResult with false and -1.
 */
package com.torbedor.iReader.bookbrowser.presenter;

import com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment;

final class ShowKnowledgeFragmentTask implements Runnable {
    private KnowledgePresenter presenter;

    ShowKnowledgeFragmentTask(KnowledgePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        // The check happens when the task runs, not when it is built, so a view that has detached
        // by then gets no fragment.
        if (this.presenter.isViewAttached()) {
            KnowledgeFragment fragment = new KnowledgeFragment();
            fragment.setArguments(this.presenter.getView().getArguments());
            this.presenter.getView().getCoverFragmentManager().
                    startDyncFragmentForResult(false, fragment, -1);
        }
    }
}
