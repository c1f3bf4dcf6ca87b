package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Click on the article card. It opens the url directly through PluginRely instead of loadMoreUrl,
 * and reports an "article" click.
 */
class KnowledgeOnePointVideoHolder$1 implements android.view.View.OnClickListener {
    final KnowledgeOnePointVideoHolder holder;

    final KnowledgeFeedBean.Block block;

    final int position;

    KnowledgeOnePointVideoHolder$1(KnowledgeOnePointVideoHolder holder, KnowledgeFeedBean.Block block, int position) {
      this.holder = holder;
      this.block = block;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      // Taps inside the quick-click window are dropped so the page is not opened twice.
      if (PluginRely.inQuickClick())
        return; 
      // An empty url or a detached view makes the click do nothing, and then no event is sent.
      if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && !TextUtils.isEmpty(this.block.url)) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hideRightIcon", true);
        bundle.putBoolean("isFromKnowledge", true);
        // The presenter's view must be a KnowledgeFragment, or this cast throws
        // ClassCastException. The bundle flags are handed to the opened page, with request code
        // -1.
        PluginRely.startActivityOrFragmentForResult(((KnowledgeFragment)this.holder.presenter.getView()).getActivity(), this.block.url, bundle, -1, true);
        EventMapData data = new EventMapData();
        data.page_type = "Allseeing_Eye";
        data.page_name = "全知之眼页";
        data.page_key = this.holder.presenter.getBookId();
        data.cli_res_type = "article";
        data.cli_res_name = this.block.title;
        // The click position is reported 1-based, taken from the position captured at bind time.
        data.cli_res_pos = String.valueOf(this.position + 1);
        data.block_type = "artc";
        data.block_name = this.block.title;
        data.station_uid = "S156523185363356";
        EventReporter.clickEvent(data);
      } 
    }
  }
