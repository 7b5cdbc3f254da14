// Stand-in for the Adobe Griffon SDK's GriffonPluginFakeEventGenerator (not served by any registry): a
// plugin whose hooks do nothing (see GriffonPluginStandIn).
package com.adobe.marketing.mobile;

public class GriffonPluginFakeEventGenerator extends GriffonPluginStandIn {
}
