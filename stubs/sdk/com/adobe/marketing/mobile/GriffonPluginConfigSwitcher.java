// Stand-in for the Adobe Griffon SDK's GriffonPluginConfigSwitcher (not served by any registry): a
// plugin whose hooks do nothing (see GriffonPluginStandIn).
package com.adobe.marketing.mobile;

public class GriffonPluginConfigSwitcher extends GriffonPluginStandIn {
}
