/*
 * Models a paged feedback list reply, whose data object carries the page number and that page's
 * FeedbackRecord list.
 */
package com.dratetia.module.feedback.model;

import java.util.List;

public class FeedListResponse extends BaseResponse {

    private FeedListData data;

    public FeedListData getData() {
        return data;
    }

    public void setData(FeedListData data) {
        this.data = data;
    }

    public static class FeedListData {

        private int page;
        /**
         * Left null by Gson when the reply has no list field, so callers should check it before
         * iterating.
         */
        private List<FeedbackRecord> list;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public List<FeedbackRecord> getList() {
            return list;
        }

        public void setList(List<FeedbackRecord> list) {
            this.list = list;
        }
    }
}
