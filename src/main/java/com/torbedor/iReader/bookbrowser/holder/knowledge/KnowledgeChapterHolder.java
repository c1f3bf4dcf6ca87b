/*
 * Shows one chapter entry of the knowledge list and, when the version check passes, a button that
 * returns the reader to that chapter. bindData fills in the chapter name and the formatted
 * content. Tapping the button requires login and looks up the cached recover bean for the
 * presenter's book. It then links that bean to the presenter's current one, notifies the view's
 * handler, returns the chapter through setResult and finishes the Activity. The click is reported
 * last.
 */
package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeRecoverBean;
import com.torbedor.iReader.bookbrowser.holder.BaseHolder;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeChapterLayout;
import com.torbedor.iReader.bookbrowser.presenter.KnowledgePresenter;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.bookbrowser.util.KnowledgeRecoverCache;
import com.torbedor.iReader.plugin.PluginRely;

public class KnowledgeChapterHolder extends BaseHolder {

    KnowledgePresenter presenter;
    private KnowledgeChapterLayout chapterLayout;

    public KnowledgeChapterHolder(KnowledgePresenter presenter, View itemView) {
        super(itemView);
        this.presenter = presenter;
    }

    @Override
    public void bindData(HolderBean holderBean, final int position) {
        if (holderBean == null || !(holderBean instanceof KnowledgeFeedBean.Block)
                || itemView == null || !(itemView instanceof KnowledgeChapterLayout)) {
            return;
        }

        final KnowledgeFeedBean.Block block = (KnowledgeFeedBean.Block) holderBean;

        chapterLayout = (KnowledgeChapterLayout) itemView;
        chapterLayout.mChapterTitle.setText(block.chapName);

        // Visibility depends on the plain cnt string, while the text shown comes from cntSpan.
        if (TextUtils.isEmpty(block.cnt)) {
            chapterLayout.mTextLayout.setVisibility(View.GONE);
        } else {
            chapterLayout.mTextLayout.setVisibility(View.VISIBLE);
            chapterLayout.mChapterContent.setText(block.cntSpan);
            // When the version check fails the button is hidden, so a recycled row does not show
            // it.
            if (AppUtils.isVersionAbove7220000()) {
                chapterLayout.mReadCurChapView.setVisibility(View.VISIBLE);
                chapterLayout.mReadCurChapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes an explicit 1000L window to the tap throttle instead of using its
                        // default.
                        if (!PluginRely.inQuickClick(1000L)) {
                            if (presenter == null || !presenter.isViewAttached() || block == null) {
                                return;
                            }

                            // A logged-out user only gets the login screen. The tap is consumed
                            // and must be repeated after login.
                            if (!PluginRely.isLoginSuccess()) {
                                PluginRely.login(
                                        presenter.getView().getActivity()
                                );
                                return;
                            }

                            KnowledgeRecoverBean bean = KnowledgeRecoverCache.getInstance()
                                    .get(KnowledgeRecoverCache.getInstance().makeKey(presenter.getBookId()));
                            // Without a cached entry for this book the screen still closes, but no
                            // chapter is returned and no click is reported.
                            if (bean == null) {
                                presenter.getView().getActivity().finish();
                                return;
                            }

                            // Changes the cached bean in place, chaining the presenter's recover
                            // bean after it.
                            bean.next = presenter.getRecoverBean();
                            if (presenter.getView().getHandler() != null) {
                                presenter.getView().getHandler()
                                        .sendEmptyMessage(200001);
                            }
                            // setResult must come before finish, or the caller gets no result;
                            // code 12290 carries block.chap under the jump key.
                            Intent intent = new Intent();
                            intent.putExtra("intent_key_knowledge_jump_chap", block.chap);
                            presenter.getView().getActivity()
                                    .setResult(12290, intent);
                            presenter.getView().getActivity().finish();

                            // finish only schedules teardown, so the presenter's view and the
                            // event below are still usable after it.
                            EventMapData eventMapData = new EventMapData();
                            eventMapData.page_type = "Allseeing_List";
                            eventMapData.page_key = presenter.getBookId();
                            eventMapData.page_name = "全知之眼列表页";
                            eventMapData.cli_res_type = "btn";
                            eventMapData.cli_res_name = "去阅读按钮";
                            eventMapData.block_type = "bk";
                            eventMapData.block_name = "";
                            // Here block_id holds the book id, not a block type as in the other
                            // holders, and block_pos is one-based.
                            eventMapData.block_id = presenter.getBookId();
                            eventMapData.block_pos = String.valueOf(position + 1);
                            eventMapData.station_uid = "S156920849076083";
                            EventReporter.clickEvent(eventMapData);
                        }
                    }
                });
            } else {
                chapterLayout.mReadCurChapView.setVisibility(View.GONE);
            }
        }
    }
}
