/*
 * Stores, updates, reads back and deletes one service logic and one protocol through DBHelperLogic
 * and DBHelperProtocol on the Robolectric application's database. Each test opens its helper, runs
 * the full create, update, read and delete cycle in that order on the same row, and closes it. The
 * objects come from CSvcLogic.CreateSvcLogic and CProtocol.GetProtocolObject, so the tests also
 * check how those map JSON onto fields.
 */
package com.lge.refsvc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CProtocol;
import com.lge.refsvc.item.CSvcLogic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void logicIsStoredUpdatedListedByModelAndDeleted() throws Exception {
        JSONObject json = new JSONObject();
        // Every other key gets the text "<key> value", so CreateSvcLogic finds a value for each
        // field it reads.
        for (String key : new String[]{ "applied_id", "category0", "category1", "category2", "chn_approval", "chn_content",
                "chn_creator", "chn_reason", "creator", "date", "description", "flowchart", "protocol", "status", "subject",
                "applied_creator", "applied_date", "category0_str", "category1_str", "category2_str", "model_name" }) {
            json.put(key, key + " value");
        }
        // Distinct ids for chn, logic and model let each lookup below show which column it
        // searches.
        json.put("chn_id", "CHN-1").put("logic_id", "L-1").put("version", "1.0").put("model_id", "MODEL-1").put("model_adaptor_str", "TYPE_B");
        CSvcLogic logic = CSvcLogic.CreateSvcLogic(json);

        DBHelperLogic db = new DBHelperLogic(RuntimeEnvironment.getApplication()).open();
        db.createLogic(logic);
        logic.version = "1.1";
        // updateLogic returns the number of rows changed, one here.
        assertEquals(1, db.updateLogic(logic));

        // retriveLogic looks the row up by chn_id.
        CSvcLogic stored = db.retriveLogic("CHN-1");
        assertEquals("L-1", stored.logic_id);
        assertEquals("1.1", stored.version);
        assertEquals("TYPE_B", stored.adaptor_type);
        assertEquals("category2_str value", stored.category2_str);
        // The flowchart comes back empty, though the input held "flowchart value".
        assertEquals("", stored.flowchart);
        // getLogicsA returns only the rows of the given model_id.
        assertEquals(1, db.getLogicsA("MODEL-1").size());
        assertEquals(0, db.getLogicsA("MODEL-2").size());
        assertEquals(1, db.deleteLogic("L-1"));
        // After the delete, the lookup gives an object with a null logic_id, not null itself.
        assertNull(db.retriveLogicWithLId("L-1").logic_id);
        db.close();
    }

    @Test
    public void protocolIsStoredWithItsElementsAndUpdated() throws Exception {
        // The element list is stored as base64 JSON text.
        String elements = CCommon.EncodeBase64("[{\"element_id\":\"E1\",\"element_name_en\":\"Freezer\",\"element_name_ko\":\"F\","
                + "\"element_type\":\"PTC_TYPE_SENSOR\",\"element_position\":\"0.0-1.7\",\"element_decoration\":\"\","
                + "\"element_creator\":\"admin\",\"element_date\":\"2017-01-01\"}]");
        CProtocol protocol = CProtocol.GetProtocolObject(new JSONObject().put("protocol_id", "P-1").put("protocol_length", "20")
                .put("protocol_name", "Sample").put("protocol_element", elements).toString());
        // GetProtocolObject decodes that text into protocol_elements.
        assertEquals("Freezer", protocol.protocol_elements.get(0).element_name_en);

        DBHelperProtocol db = new DBHelperProtocol(RuntimeEnvironment.getApplication()).open();
        db.createProtocol(protocol);
        protocol.protocol_length = "30";
        assertEquals(1, db.updateProtocol(protocol));

        CProtocol stored = db.retriveProtocol("P-1");
        assertEquals("30", stored.protocol_length);
        // The stored protocol_element text still decodes through GetElementList.
        assertEquals("0.0-1.7", CProtocol.GetElementList(stored.protocol_element).get(0).element_position);
        assertEquals(1, db.deleteProtocol("P-1"));
        db.close();
    }
}
