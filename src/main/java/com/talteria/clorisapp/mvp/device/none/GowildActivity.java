/*
 * Fills the text and icon hooks of RobotStateActivity with fixed Chinese strings and one image.
 * The robot screen shows one title and description pair when the license lookup succeeds, and
 * another when it fails.
 */
package com.talteria.clorisapp.mvp.device.none;

import com.zhhjia.android.R;

public class GowildActivity extends RobotStateActivity {
  @Override
  protected String getConnectionTip() {
    return "请确认wifi是否已正常连接，若连接无问题，"
        + "请联系厂商管理员进行产品授权认证。";
  }

  @Override
  protected String getUnauthorizedTitle() {
    return "设备未认证";
  }

  @Override
  protected String getAuthorizedDesc() {
    return "您现在可以通过小白来语音控制您的智能家居设备了！";
  }

  @Override
  protected String getAuthorizedTitle() {
    return "设备已认证";
  }

  @Override
  protected int getIconRes() {
    return R.drawable.img_gowild;
  }
}
