/*
 * Maps a phone number to a region name by prefix, using Data/Region config children whose names
 * are regions and whose values are comma-separated prefixes. Each lookup first calls update, which
 * rebuilds the list at most once per interval.
 */
package com.tellelor.uisp.model.region;

import com.tellelor.dictionary.DictionaryNode;
import com.tellelor.util.StringUtil;
import com.tellelor.wak.mgr.AbstractWakHelper;

import java.util.LinkedList;
import java.util.List;

public class RegionHelper extends AbstractWakHelper {
    private List<Region> listRegion;
    /**
     * Static, so every instance shares one refresh deadline; zero forces a rebuild on the first
     * update.
     */
    private static long nextUpdate = 0;
    /**
     * Milliseconds, so a rebuild happens at most every 150 minutes.
     */
    private static final long interval = 9000000;

    private static RegionHelper instance;

    protected void doReload() throws Exception {
        DictionaryNode dataNode = getConfig().getChild("Data");
        listRegion = buildRegions(dataNode.getChild("Region"));
    }

    private List<Region> buildRegions(DictionaryNode region) {
        List<Region> localListRegion = new LinkedList<Region>();
        for (DictionaryNode node : region.getChildList()) {
            Region r = new Region();
            r.setName(node.getNodeName());
            r.setNumbers(StringUtil.toStringArray(node.getValue(), ","));
            localListRegion.add(r);
        }
        return localListRegion;
    }

    public String getRegionName(String msisdn, String defaultRegion) throws Exception {
        update();
        // Config order decides: the first prefix that starts the number, ignoring case, wins;
        // otherwise defaultRegion is returned.
        for (Region region : listRegion) {
            for(int i=0; i < region.getNumbers().length; i++){
                String regionNumber = region.getNumbers()[i];
                // A number shorter than the prefix cannot match it
                if (msisdn.length() < regionNumber.length()) continue;
                String localMsisdn = msisdn.substring(0, regionNumber.length());
                if(localMsisdn.equalsIgnoreCase(regionNumber)){
                    return region.getName();
                }
            }
        }
        return defaultRegion;
    }

    @Override
    public void update() throws Exception {
        super.update();
        // super.update runs on every call; only the rebuild waits for the deadline.
        if (nextUpdate > System.currentTimeMillis()) return;

        nextUpdate = System.currentTimeMillis() + interval;
        listRegion = buildRegions(getConfig().getChild("Data").getChild("Region"));
    }

    public static RegionHelper getInstance() {
        if (instance == null) {
            instance = new RegionHelper();
        }
        return instance;
    }

    /**
     * Replaces the shared instance that getInstance returns.
     */
    public static void setInstance(RegionHelper instance) {
        RegionHelper.instance = instance;
    }
}
