package com.elnotia.huaban.parent.db;

import com.dm.utils.Perference;

/**
* <p/>
* 描    述：刷新时间配置表
 *     1.动态界面
 *     2.画板界面
 *     3.记事界面
* <p/>
*/
public class ConfigRefresh extends Perference {
    /**
     * Refresh intervals for the activity, huaban and note screens.
     */
    public long actInterval;
    public long huabanInterval;
    public long noteInterval;
}
