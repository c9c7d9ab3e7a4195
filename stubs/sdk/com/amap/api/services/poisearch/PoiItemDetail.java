// Stand-in for the AMap search SDK (no served version has it): the details of one point of interest.
package com.amap.api.services.poisearch;

/**
 * 兴趣点详情（详情查询的结果；本桩的 PoiSearch 只做周边检索，不会给出详情）
 */
public class PoiItemDetail {
}
