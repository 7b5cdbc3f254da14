// Stand-in for the Adobe Griffon SDK's GriffonPluginAnalytics (not served by any registry): a
// plugin whose hooks do nothing (see GriffonPluginStandIn).
package com.adobe.marketing.mobile;

public class GriffonPluginAnalytics extends GriffonPluginStandIn {
}
