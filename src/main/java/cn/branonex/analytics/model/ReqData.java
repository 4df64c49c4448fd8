package cn.branonex.analytics.model;

import java.util.List;
import java.util.Map;

/**
 * The upload body: the device facts (c) and the log rows (d).
 */
public class ReqData {

    /**
     * Gson writes Object values under their runtime types.
     */
    public Map<String, Object> c;
    public List<LogModel> d;
}
