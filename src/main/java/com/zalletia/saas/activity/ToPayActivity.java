package com.zalletia.saas.activity;

/**
 * The payment step of an app order: the billing service's page for the "url" extra (payurl from
 * the order page), under the "title" extra, shown as WebContainerActivity shows any page. What the
 * page reports (paid or unpaid) is what the user sees; AppOrderActivity stays open underneath.
 */
public class ToPayActivity extends WebContainerActivity {
}
