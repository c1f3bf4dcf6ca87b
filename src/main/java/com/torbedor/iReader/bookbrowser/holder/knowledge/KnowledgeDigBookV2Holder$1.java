package com.torbedor.iReader.bookbrowser.holder.knowledge;

import android.view.View;

import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.bookbrowser.bean.HolderBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.util.EventReporter;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Click on the whole card. It opens the block url in book mode and reports a "more" click, the
 * same as the title link listener.
 */
class KnowledgeDigBookV2Holder$1 implements android.view.View.OnClickListener {
    final KnowledgeDigBookV2Holder holder;

    final KnowledgeFeedBean.Block block;

    final HolderBean bean;

    KnowledgeDigBookV2Holder$1(KnowledgeDigBookV2Holder holder, KnowledgeFeedBean.Block block, HolderBean bean) {
      this.holder = holder;
      this.block = block;
      this.bean = bean;
    }

    @Override
    public void onClick(View view) {
      // Taps inside the quick-click window are dropped so the page is not opened twice.
      if (PluginRely.inQuickClick())
        return; 
      // Nothing happens once the presenter's view is detached. The url is not checked for empty
      // here.
      if (this.holder.presenter != null && this.holder.presenter.isViewAttached() && this.block != null) {
        this.holder.presenter.loadMoreUrl(this.block.url, "intent_value_knowledge_book");
        EventMapData data = new EventMapData();
        data.page_type = "Allseeing_Eye";
        data.page_name = "全知之眼页";
        data.page_key = this.holder.presenter.getBookId();
        data.cli_res_type = "more";
        data.cli_res_name = "查看更多";
        data.block_type = "sec";
        data.block_name = this.block.title;
        data.block_id = String.valueOf(this.block.type);
        data.station_uid =  (this.bean.getStyleType() == 3) ? "S156523438769858" : "S156523423085574";
        EventReporter.clickEvent(data);
      } 
    }
  }
