/*
 * Shared string constants naming the stage an event is recorded under, from init, upgrade and auth
 * through the pay steps, order making, queries and result syncs.
 */
package cn.uc.paysdk.log.constants.mark;

public interface Code {
    String INIT = "init";
    String UPGRADE = "upgrade";
    String AUTH = "auth";
    String PAY_START = "pay.start";
    String PAY_DOPAY = "pay.dopay";
    
    String REDUCE_QUERY = "reduce.query";
    String MAKE_ORDER = "makeorder";
    String PAY_NOTIFY_CP = "notifycp";

    String PAY_CREATE_ORDER = "pay.order.proc";
    String PAY_SYNC_PAY_RESULT = "sync.order.proc";
    String PAY_QUERY = "query.order.proc";
    String PAY_SYNC_NOTIFY_CP_RESULT = "sync.notifycp";
}
