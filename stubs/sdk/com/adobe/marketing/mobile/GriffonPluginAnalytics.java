// Stand-in for the Adobe Griffon SDK's GriffonPluginAnalytics (not served by any registry): a
// plugin that only records the session's calls (see GriffonPluginStandIn).
package com.adobe.marketing.mobile;

public class GriffonPluginAnalytics extends GriffonPluginStandIn {
}
