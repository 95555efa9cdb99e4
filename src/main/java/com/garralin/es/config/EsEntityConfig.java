package com.garralin.es.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync settings of one business type, bound under its config's prefix: the SQLs that read it,
 * the index of their data source in datasource.connect-params, and whether the start refreshes it.
 */
public class EsEntityConfig {
    private boolean updateOnStart;
    private int datasourceIndex;
    private List<String> sqls = new ArrayList<>();

    public boolean isUpdateOnStart() {
        return updateOnStart;
    }

    public void setUpdateOnStart(boolean updateOnStart) {
        this.updateOnStart = updateOnStart;
    }

    public int getDatasourceIndex() {
        return datasourceIndex;
    }

    public void setDatasourceIndex(int datasourceIndex) {
        this.datasourceIndex = datasourceIndex;
    }

    public List<String> getSqls() {
        return sqls;
    }

    public void setSqls(List<String> sqls) {
        this.sqls = sqls;
    }
}
