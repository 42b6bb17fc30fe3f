/*
 * Checks balance fetching and default login under Robolectric against a CloudServer that is
 * started before each test and stopped after it. The balance test waits for either callback and
 * then reads the balance through a new DynamicModel, so it passes only if the fetch stored the
 * response where the model reads it. The login test registers an account on the server first and
 * uses one AtomicReference for both the success and the error path, telling the two apart by a
 * cast.
 */
package com.talteria.clorisapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.model.DynamicModel;
import com.talteria.clorisapp.remote.device.AccountService;
import com.talteria.clorisapp.remote.device.BalanceFetcher;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.CloudServer;

/** The core layers against the stand-in cloud server, under the app's own TalteriaApp. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer(18080, "127.0.0.1", 18830);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void balanceIsFetchedAndStored() throws Exception {
        AtomicReference<BalanceResponse> got = new AtomicReference<>();
        AtomicReference<Exception> failed = new AtomicReference<>();
        new BalanceFetcher().fetchBalance(new BalanceFetcher.SimpleBalanceCallback() {
            @Override
            public void onSuccess(BalanceResponse response) {
                got.set(response);
            }

            @Override
            public void onError(Exception e) {
                failed.set(e);
            }
        });
        // Also stopping on an error ends the wait early, so assertNull below reports the failure
        // instead of a timeout.
        TestUtil.idleUntil("balance", 15000, () -> got.get() != null || failed.get() != null);
        assertNull(failed.get());
        // A new DynamicModel is checked, not the callback's response, so these assertions prove
        // the fetched balance was stored.
        DynamicModel model = new DynamicModel();
        assertTrue(model.isValid());
        assertEquals("127.0.0.1", model.getBalance().getMqttIp());
        assertEquals("18830", model.getBalance().getMqttPort());
    }

    @Test
    public void loginDefaultAcceptsHeldAccountAndRefusesWrongPassword() throws Exception {
        String id = server.addAccount("13800000001", "secret1");
        AtomicReference<Object> result = new AtomicReference<>();
        // Both success and error go into the same reference; the cast below throws
        // ClassCastException if the other kind arrived.
        AccountService.Factory.create().loginDefault("13800000001", "secret1")
                .subscribe(result::set, result::set);
        TestUtil.idleUntil("login", 15000, () -> result.get() != null);
        assertEquals(id, ((Account) result.get()).getAccountid());

        // Cleared so the wait below does not pass at once on the first login's Account.
        result.set(null);
        AccountService.Factory.create().loginDefault("13800000001", "wrong")
                .subscribe(result::set, result::set);
        TestUtil.idleUntil("refusal", 15000, () -> result.get() != null);
        assertEquals(AppContext.getContext().getString(R.string.toast_login_failure),
                ((Throwable) result.get()).getMessage());
    }
}
