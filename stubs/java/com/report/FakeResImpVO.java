// Stand-in for the maker's event-tracking library (com.report): a page plus the position/resource it is reported for.
package com.report;

public class FakeResImpVO {
    public String posId;
    public String resId;
    public String tdata;
    private ReportPage fakeCurPage;

    public ReportPage getFakeCurPage() {
        return fakeCurPage;
    }

    public static class Builder {
        private final FakeResImpVO vo = new FakeResImpVO();

        public Builder setPage(ReportPage page) {
            vo.fakeCurPage = page;
            return this;
        }

        public Builder setPosId(String posId) {
            vo.posId = posId;
            return this;
        }

        public Builder setResId(String resId) {
            vo.resId = resId;
            return this;
        }

        public FakeResImpVO build() {
            return vo;
        }
    }
}
