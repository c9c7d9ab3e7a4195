package com.qualatia.tips;

/**
 * 门票购买界面，以网页显示"url"传入的购票地址
 */
public class TicketActivity extends WebViewActivity {
}
