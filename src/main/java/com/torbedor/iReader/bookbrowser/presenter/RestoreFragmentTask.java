/*
 * Delayed task that, while the presenter's view is attached, opens a new KnowledgeFragment with
 * the same arguments, so its presenter restores the next unused snapshot in the cached chain.
 */
package com.torbedor.iReader.bookbrowser.presenter;

import com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment;

class RestoreFragmentTask implements Runnable
{
    final KnowledgePresenter presenter;

    RestoreFragmentTask(KnowledgePresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void run()
    {
        if (presenter.isViewAttached())
        {
            KnowledgeFragment fragment = new KnowledgeFragment();
            fragment.setArguments(presenter.getView().getArguments());
            presenter.getView().getCoverFragmentManager().startDyncFragmentForResult(false, fragment, -1);
        }
    }
}
