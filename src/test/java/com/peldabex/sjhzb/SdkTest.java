/*
 * Drives the channel SDK through MainActivity's JavaScript interfaces and reads what comes out.
 * That is the messages sent back to the game, found by Game.sent, and the stub SDK's own log lines
 * under the JuHeSdk tag.
 */
package com.peldabex.sjhzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Game.launch(Game.build(0x20000));
    }

    @Test
    public void signInSendsTheLoginTokenAndALogoutSendsPhoneLogout() throws Exception {
        Game.js(activity, "initSdk", "");

        List<String> tokens = Game.sent("setLoginToken");
        assertEquals(1, tokens.size());
        // The token message is comma-separated with exactly four fields; the first three must be
        // non-empty and the last is fixed at 10001.
        String[] token = tokens.get(0).split(",");
        assertEquals(4, token.length);
        assertTrue(!token[0].isEmpty() && !token[1].isEmpty() && !token[2].isEmpty());
        assertEquals("10001", token[3]);

        ((OnLoginCallBack) Game.field(JuHeSdk.getInstance(), "loginCallBack")).onLogoutSuccess("");
        assertEquals(List.of(""), Game.sent("phoneLogout"));
    }

    @Test
    public void payHandsTheOrderToTheSdkAsTheFieldsMap() throws Exception {
        // Fields traced by position: 0 is 600 as productPrice, 2 is order1 as cpOrderId, 3 is
        // extra1 as extra, 4 is prod1 as productId, 5 is Gems as productName, 6 is 60 gems as
        // productDesc, and 8 to 12 are role and server. u and v at 1 and 7 appear nowhere, and
        // productNumber is 1 though no field gives it.
        Game.js(activity, "onPay", "600,u,order1,extra1,prod1,Gems,60 gems,v,role1,Hero,12,s1,Server 1");

        assertTrue(Game.log("JuHeSdk").contains("pay asked: cpOrderId=order1, productId=prod1, productName=Gems,"
                + " productDesc=60 gems, productPrice=600, productNumber=1, extra=extra1, roleId=role1,"
                + " roleName=Hero, roleLevel=12, serverId=s1, serverName=Server 1"));
    }

    @Test
    public void roleDataIsSubmittedWithTheTypeOfEachInterface() throws Exception {
        // Underscore-separated: role1, Hero, 12, s1 and Server 1 sit at positions 1 to 5 and the
        // creation time at 9; u and a, b, c do not show in the submitted data. The whole JuHeSdk
        // log is compared, so these three submissions must be the only ones, in call order.
        String role = "u_role1_Hero_12_s1_Server 1_a_b_c_1700000000";
        String fields = ": roleId=role1, roleName=Hero, roleLevel=12, serverId=s1, serverName=Server 1, roleCreateTime=1700000000";
        Game.js(activity, "onCreateRole", role);
        Game.js(activity, "onLogin", role);
        Game.js(activity, "onLevelUp", role);

        assertEquals("submit game data type " + JuHeConstants.JUHE_DATA_CREATE_ROLE + fields + "\n"
                + "submit game data type " + JuHeConstants.JUHE_DATA_ROLE_LOGIN + fields + "\n"
                + "submit game data type " + JuHeConstants.JUHE_DATA_ROLE_LEVELUP + fields + "\n", Game.log("JuHeSdk"));
    }
}
