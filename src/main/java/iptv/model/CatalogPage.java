/*
 * One page of a film catalog reply. It carries ApiResponse's error and message fields, the totals
 * and page fields, and the rows of CatalogRow.
 */
package iptv.model;

import iptv.api.ApiResponse;
import java.util.List;

/**
 * Reply to vod_list: one page of films, with the number of films that match.
 */
public class CatalogPage extends ApiResponse {

    private int total;
    private int count;
    private int page;
    private String type;
    /**
     * Has no initial list, so getRows gives null until setRows is called.
     */
    private List<CatalogRow> rows;

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CatalogRow> getRows() {
        return rows;
    }

    public void setRows(List<CatalogRow> rows) {
        this.rows = rows;
    }
}
