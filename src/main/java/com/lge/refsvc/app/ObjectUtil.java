/*
 * Groups service logic entries by their category2 string, marks which server entries should be
 * installed or updated by comparing them with local copies, builds a CSvcLogic from a JSON record,
 * and produces SHA-512 hex digests. getGroup returns the distinct category2 values in first-seen
 * order. getChild takes that list together with the full list and files each entry under its
 * value, so the map only has keys that were passed in. checkUpdate sets update_status on the
 * server list objects themselves and returns that same list. Every method is static and keeps no
 * state between calls.
 */
package com.lge.refsvc.app;

import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CSvcLogic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 자주 사용되는 객체들의 Utility Class.
 */
public class ObjectUtil {

    /**
     * @param children ChildList
     * @return GroupList 반환.
     * @description ChildList에서 중복된 값만 빼고 GroupList를 만듦.
     */
    public static ArrayList<String> getGroup(ArrayList<CSvcLogic> children) {
        ArrayList<String> groups = new ArrayList<String>();
        // is_same is reset for each child. When groups is still empty, the first value is added
        // directly and is_same is set to true so the check below does not add it a second time.
        boolean is_same = false;
        for (CSvcLogic child : children) {
            try {
                String category2_str = child.getCategory2_str();
                is_same = false;
                if (groups.size() > 0) {
                    // Linear scan of the groups so far, so the cost grows as entries times groups.
                    // For example, categories A, B, A give groups [A, B].
                    for (String str : groups) {
                        if (str.equals(category2_str)) {
                            is_same = true;
                        }
                    }
                } else {
                    groups.add(category2_str);
                    is_same = true;
                }
                if (is_same == false) {
                    groups.add(category2_str);
                }
            } catch (Exception e) {
                // A child whose category lookup throws is logged and skipped, and the remaining
                // children are still grouped.
                DebugLog.e(e);
            }
        }
        return groups;
    }

    /**
     * @param groups  중복을 제거한 GroupList.
     * @param svcList 전체 SVC List
     * @return 그룹별 Child List를 HashMap에 저장 후 반환.
     * @description 그룹별 Child List를 HashMap에 저장.
     */
    public static HashMap<String, ArrayList<CSvcLogic>> getChild(ArrayList<String> groups, ArrayList<CSvcLogic> svcList) {
        HashMap<String, ArrayList<CSvcLogic>> childHash = new HashMap<String, ArrayList<CSvcLogic>>();
        for (String group : groups) {
            try {
                ArrayList<CSvcLogic> child = new ArrayList<CSvcLogic>();
                String str_group = group.toString();
                for (CSvcLogic svcLogic : svcList) {
                    // An entry whose category2 matches no group is left out of the map, and a
                    // group with no matching entries still gets an empty list.
                    if (svcLogic.getCategory2_str().equals(str_group)) {
                        child.add(svcLogic);
                    }
                }
                childHash.put(str_group, child);
            } catch (Exception e) {
                // If anything for a group throws before the put, that group's key is missing from
                // the returned map.
                DebugLog.e(e);
            }
        }
        return childHash;
    }

    /**
     * @param serverList Server svcLgoic List
     * @param localList  Local svcLgoic List
     * @return serverList
     * @description checkUpdate
     */
    public static ArrayList<CSvcLogic> checkUpdate(ArrayList<CSvcLogic> serverList, ArrayList<CSvcLogic> localList) {
        DebugLog.i("refsvc", "checkUpdate()");
        for (CSvcLogic server_svc : serverList) {
            CSvcLogic localSvcLogic = null;
            // There is no break, so when several local entries share a logic_id, the last one in
            // localList is the one compared.
            for (CSvcLogic local_svc : localList) {
                if (local_svc.logic_id.equals(server_svc.logic_id)) {
                    localSvcLogic = local_svc;
                }
            }
            //로컬리스트에 같은 서비스로직아이디가 있다면 업데이트체크
            if (localSvcLogic != null) {
                // Both versions must parse as decimal integers. A non-numeric version throws
                // NumberFormatException, which nothing in this method catches.
                int local_verison = Integer.parseInt(localSvcLogic.version);
                int server_verison = Integer.parseInt(server_svc.version);
                // A matching chn_id means stay whatever the versions are. Otherwise the entry is
                // marked update only when the server version is strictly higher: local 3 and
                // server 4 give update, while local 3 and server 3 give stay.
                if (server_svc.chn_id.equals(localSvcLogic.chn_id) || server_verison <= local_verison) {
                    server_svc.update_status = "stay";
                } else {
                    server_svc.update_status = "update";
                }
            } else {
                //로컬리스트에 없는 서비스에대해서는 설치가능상태로 표시
                server_svc.update_status = "install";
            }
        }
        DebugLog.i("refsvc", "checkUpdate() end");
        return serverList;
    }

    /**
     * @param obj SvcLogic JSON 객체
     * @return CSvcLogic, 실패 시 null
     * @description JSONObject의 값으로 CSvcLogic 생성
     */
    public static CSvcLogic CreateSvcLogic4Flow(JSONObject obj) {
        try {
            // Every key is read with getString, so a single missing key makes the parse fail and
            // return null instead of a half-filled object. update_status starts empty until
            // checkUpdate assigns it.
            CSvcLogic temp = new CSvcLogic();
            temp.applied_id = obj.getString("applied_id");
            temp.category0 = obj.getString("category0");
            temp.category1 = obj.getString("category1");
            temp.category2 = obj.getString("category2");
            temp.chn_approval = obj.getString("chn_approval");
            temp.chn_content = obj.getString("chn_content");
            temp.chn_creator = obj.getString("chn_creator");
            temp.chn_id = obj.getString("chn_id");
            temp.chn_reason = obj.getString("chn_reason");
            temp.creator = obj.getString("creator");
            temp.date = obj.getString("date");
            temp.description = obj.getString("description");
            temp.flowchart = obj.getString("flowchart");
            temp.logic_id = obj.getString("logic_id");
            temp.protocol = obj.getString("protocol");
            temp.status = obj.getString("status");
            temp.subject = obj.getString("subject");
            temp.version = obj.getString("version");
            temp.update_status = "";
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param plainText 평문.
     * @return SHA-512 해시의 16진수 문자열 반환
     * @description SHA-512 hash
     */
    public static String encodeSHA512(String plainText) {
        String encodeText;
        String buf;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
            // getBytes uses the platform default charset, so non-ASCII text is hashed in that
            // encoding.
            md.update(plainText.getBytes());
            byte[] digest = md.digest();
            buf = "";
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so a negative byte gives eight hex digits. Padding to two and
                // keeping the last two maps 0x0A to "0a" and -1 (ffffffff) to "ff", which yields
                // 128 characters for the 64-byte digest.
                String hex = Integer.toHexString(new Byte(digest[i]));
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                buf += hex.substring(hex.length() - 2);
            }
            encodeText = buf;
        } catch (NoSuchAlgorithmException e) {
            // The result is null only when the runtime provides no SHA-512 digest.
            encodeText = null;
            e.printStackTrace();
        }
        return encodeText;
    }
}
