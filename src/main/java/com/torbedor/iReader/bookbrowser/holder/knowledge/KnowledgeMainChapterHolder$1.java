package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Click on the title "more" link. It opens the block url in chapter mode and reports a "more"
 * click.
 */
class KnowledgeMainChapterHolder$1 implements android.view.View.OnClickListener {
    final KnowledgeMainChapterHolder holder;

    final KnowledgeFeedBean.Block block;

    final int position;

    KnowledgeMainChapterHolder$1(KnowledgeMainChapterHolder holder, KnowledgeFeedBean.Block block, int position) {
      this.holder = holder;
      this.block = block;
      this.position = position;
    }

    @Override
    public void onClick(View view) {
      // Taps inside the quick-click window are dropped so the page is not opened twice.
      if (PluginRely.inQuickClick())
        return; 
      // An empty url or a detached view makes the click do nothing, and then no event is sent.
      if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && !TextUtils.isEmpty(this.block.url)) {
        this.holder.presenter.loadMoreUrl(this.block.url, "intent_value_knowledge_chapter");
        EventMapData data = new EventMapData();
        data.page_type = "Allseeing_Eye";
        data.page_name = "全知之眼页";
        data.page_key = this.holder.presenter.getBookId();
        data.cli_res_type = "more";
        data.cli_res_name = "查看更多";
        data.block_type = "scene";
        data.block_name = this.block.title;
        // The block position is reported 1-based, taken from the position captured at bind time.
        data.block_pos = String.valueOf(this.position + 1);
        data.station_uid = "S156523250277451";
        EventReporter.clickEvent(data);
      } 
    }
  }
