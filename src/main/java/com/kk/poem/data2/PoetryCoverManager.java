/*
 * Builds a fixed list of four covers. Each cover pairs the local resource name and the server file
 * name found at the same index of the two arrays, and every weight starts at 0. getLocalCoverName
 * maps a server name back to its local name by linear search, and randomCover picks one entry at
 * random.
 */
package com.kk.poem.data2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 名句封面管理器
 *
 */
public class PoetryCoverManager {

    private static final String TAG = "PoetryCoverManager";

    /**
     * Must stay the same length as serverCoverNames. buildCovers indexes both arrays with the same
     * i over this array's length, so a shorter server array throws ArrayIndexOutOfBoundsException
     * and a longer one leaves its extra names unused.
     */
    private String[] localCoverNames = new String[] {
        "poetry_manager_bg_01",
        "poetry_manager_bg_02",
        "poetry_manager_bg_03",
        "poetry_manager_bg_04",
    };

    private String[] serverCoverNames = new String[] {
        "server_poetry_bg_1",
        "server_poetry_bg_2",
        "server_poetry_bg_3",
        "server_poetry_bg_4",
    };

    private ArrayList<CoverInfo> covers;

    public PoetryCoverManager() {
        // The initial capacity equals the cover count, so buildCovers fills the list without
        // growing it.
        covers = new ArrayList<CoverInfo>(localCoverNames.length);
        buildCovers();
    }

    private void buildCovers() {
        for (int i = 0; i < localCoverNames.length; i++) {
            CoverInfo info = new CoverInfo();
            info.setLocalName(localCoverNames[i]);
            info.setServerName(serverCoverNames[i]);
            info.setWeight(0);
            covers.add(info);
        }
    }

    public static class CoverInfo {

        String localName;
        String serverName;
        int weight;
        
        public String getLocalName () {
            return localName;
        }
        
        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void setLocalName (String localName) {
            this.localName = localName;
        }

        public String getServerName () {
            return serverName;
        }

        public void setServerName (String serverName) {
            this.serverName = serverName;
        }

        public int getWeight () {
            return weight;
        }
    }
    
    /**
     * 获取服务器下载下来的图片对应的本地资源图片文件名
     *
     * @param serverName 服务器传递下来的图片文件名
     * @return 本地与之图片对应的资源名称，如果没有找到，就返回null
     */
    public String getLocalCoverName(String serverName) {
        for (CoverInfo info : covers) {
            // equals is called on the stored name, so a null argument matches nothing and the
            // method returns null.
            if (info.getServerName().equals(serverName)) {
                return info.getLocalName();
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect later
     * getLocalCoverName and randomCover results.
     */
    public List<CoverInfo> getCovers() {
        return covers;
    }

    public CoverInfo randomCover() {
        Random r = new Random();
        // nextInt(n) yields 0..n-1, for example 0..3 for the four covers built here. If a caller
        // has emptied the list, nextInt(0) throws IllegalArgumentException before the range check
        // is reached.
        int index = r.nextInt(covers.size());
        if (index < 0 || index >= covers.size()) {
            index = 0;
        }
        
        return covers.get(index);
    }
}
