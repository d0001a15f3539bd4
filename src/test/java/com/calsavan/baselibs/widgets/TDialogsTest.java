/*
 * Robolectric tests of two dialog singletons shown over TBaseActivity. The first checks that an
 * alert button closes its own dialog even when its listener opens another alert through the same
 * instance. The second checks that the TDaojishiDialog instance moves to the newest activity and
 * leaves no timer running after dismiss.
 */
package com.calsavan.baselibs.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TDialogsTest {

    @Test
    public void alertButtonClosesItsOwnDialogNotTheOneItsListenerOpens() {
        TTools.init(Robolectric.buildActivity(TBaseActivity.class).setup().get(), TSysGlobalData.class);
        TAlertDialog.getInstance().showAlert("取消订单?", "是", "否",
                v -> TAlertDialog.getInstance().showAlert("订单已取消", "好", "关闭", null, null), null);
        Dialog first = ShadowDialog.getLatestDialog();
        // The clicked view is found by position: the third child of the dialog's content root,
        // then that child's first child, which is the button carrying the listener given to
        // showAlert.
        ViewGroup content = (ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) content.getChildAt(2)).getChildAt(0).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void waitingClockFollowsTheFrontScreenAndKeepsOneTimer() throws Exception {
        ActivityController<TBaseActivity> first = Robolectric.buildActivity(TBaseActivity.class).setup();
        TDaojishiDialog.getInstance().show();
        TDaojishiDialog.getInstance().dismiss();
        // The first activity is fully torn down before the second is built, so getInstance has to
        // bind to the second instead of keeping the destroyed one.
        first.pause().stop().destroy();
        TBaseActivity second = Robolectric.buildActivity(TBaseActivity.class).setup().get();
        TDaojishiDialog d = TDaojishiDialog.getInstance();
        // The dialog's context wraps its activity, so the base context shows which activity the
        // instance now uses.
        assertSame(second, ((ContextWrapper) d.getContext()).getBaseContext());

        // shown twice without dismiss: after the dismiss no tick comes any more
        d.show();
        d.show();
        d.dismiss();
        ShadowLooper.idleMainLooper();
        // The count is read after idling, so ticks already due have run. The 400 ms wait and the
        // second idle give any timer still running a chance to tick, which would change the count.
        int count = d.getMlCount();
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertEquals(count, d.getMlCount());
    }
}
