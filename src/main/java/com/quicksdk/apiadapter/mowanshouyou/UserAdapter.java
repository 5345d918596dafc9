/*
 * Connects QuickSDK's user flow to the BelnoTraGame channel SDK: login and logout go to the
 * channel, and its callbacks become QuickSDK notifier events. On a channel login success, the uid
 * and token are wrapped in a UserInfo and passed to Connect along with the login notifier, and a
 * channel account switch is reported as a logout. Role data stored in CheckGameRoleInfo is copied
 * into a RoleInfo whose data type depends on roleDataStage. Login sets that stage, so the first
 * non-create submission after login counts as entering the game.
 */
package com.quicksdk.apiadapter.mowanshouyou;

import android.app.Activity;
import android.util.Log;

import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;

public class UserAdapter implements IUserAdapter {
	
	/**
	 * The current user. It is set on login or switch success and cleared on logout, so getUserInfo
	 * returns null before the first login and after a logout.
	 */
	private UserInfo userInfo = null;
	
	private String tag = ActivityAdapter.tag;
	
	/**
	 * 3: set after login, the next non-create submission is sent as enter game and then this is incremented
	 */
	private int roleDataStage = 0;
	
	@Override
	public void login(Activity activity){
		Log.d(tag,"login");
		
		try {
			BelnoTraGame.login(activity, new LoginCallback(){

				@Override
				public void onLoginCancel() {
					// A channel cancel goes to the login notifier's onFailed with this text, not
					// to onCancel through loginCanceled.
					loginFailed("登录取消");
				}

				@Override
				public void onLoginSuccess(
						com.belnotra.sysdk.entity.UserInfo info) {
					// The enter-game stage is armed before the success is passed on, so the next
					// non-create setGameRoleInfo sends type "3". Each later login arms it again.
					roleDataStage = 3;
					String uid = info.getUid();
					String token = info.getToken();
					
					// The channel gives no user name, so an empty one is stored.
					loginSuccessed(activity, uid, "", token);
					
					//注册切换账号监听 如果切换账号下线处理
					BelnoTraGame.registerSwitchAccountCallback(new SwitchAccountCallback() {
						
						// A channel account switch is reported as a logout success, which clears
						// userInfo. A new listener is registered on every successful login.
						@Override
						public void onSwitchAccount() {
							//切换账号需要的回调
							logoutSuccessed();

						}
					});
				}
				
			});
		} catch (Exception ex) {
			// Errors thrown while starting the channel login are recorded under the LOGIN node and
			// then sent as a failure with the exception's message.
			ExCollector.reportError(ex,
					ExNode.LOGIN);
			loginFailed(ex);
		}
	}
	
	@Override
	public void logout(Activity activity){
		Log.d(tag,"logout");
		try {			
			BelnoTraGame.logout();
		} catch (Exception ex) {
			ExCollector.reportError(ex,
					ExNode.LOGOUT);
			logoutFailed(ex);
		}
	}
	
	/**
	 * @param isCreate true is createRole, else enterGame or level up
	 */
	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate){
		Log.d(tag,"setGameRoleInfo");
		// The game's data must be stored first, because every getter below reads it back from
		// CheckGameRoleInfo.
		CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
			
		
		RoleInfo roleInfo = new RoleInfo();

		//dataType角色数据类型 2：创建角色 3:进入游戏 4:角色升级
		//其中角色创建的时候要提交dataType2
		if(isCreate){
			roleInfo.setDataType("2");
		}
		else{
			// After login the stage is 3, so the first update sends "3" and moves the stage to 4.
			// Every later update sends "4" until the next login. With no login (stage 0), updates
			// send "4" at once.
			if(roleDataStage == 3){
				roleInfo.setDataType("3");
				roleDataStage++;
			}
			else{
				roleInfo.setDataType("4");
			}
		}

		roleInfo.setMoneyNum(CheckGameRoleInfo.getGameBalance());
		roleInfo.setRoleID(CheckGameRoleInfo.getGameRoleID());
		roleInfo.setRoleNAME((CheckGameRoleInfo.getGameRoleName()));
		roleInfo.setRoleLevel(CheckGameRoleInfo.getGameRoleLevel());
		roleInfo.setServerID(CheckGameRoleInfo.getServerID());
		roleInfo.setServerNAME(CheckGameRoleInfo.getServerName());
		roleInfo.setVipLevel(CheckGameRoleInfo.getVipLevel());
		roleInfo.setRoleCreateTime(CheckGameRoleInfo.getRoleCreateTime());
		// This is the current time in whole seconds as a string. For example, 12345678 ms becomes
		// "12345".
		roleInfo.setRoleLevelUpTime(System.currentTimeMillis() / 1000 + "");
		// The role name is also sent as the user name.
		roleInfo.setUserNAME(CheckGameRoleInfo.getGameRoleName());
		BelnoTraGame.submitRoleInfo(activity, roleInfo);
    
    }
	
	@Override
	public UserInfo getUserInfo(Activity activity){
		return userInfo;
	}
	
	/**
	 * after login successed, you must be call the function
	 */
	public void loginSuccessed(Activity activity,String userID,String userName,String token){
		Log.d(tag,"login successed");
		userInfo = new UserInfo();
		userInfo.setUID(userID);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		
		// The user and the login notifier are handed to Connect.login. No notifier is called
		// directly here.
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getLoginNotifier());
	}
	
	/**
	 * when login failed, you must be call the function
	 */
	public void loginFailed(Throwable ex){
		Log.e(tag,"login failed");
		SdkAdapter.printThrowableInfo(ex);
		// Every report checks the notifier for null first and is dropped if none is set.
		if(QuickSDK.getInstance().getLoginNotifier() != null)
			QuickSDK.getInstance().getLoginNotifier().onFailed(ex.getMessage(),"");
	}
	
	/**
	 * A null content is sent to the notifier as an empty string.
	 */
	public void loginFailed(String content){
		Log.e(tag,"login failed content：" + content);
		if (QuickSDK.getInstance().getLoginNotifier() != null)
			QuickSDK
					.getInstance()
					.getLoginNotifier()
					.onFailed((content == null ? "" : content),
							"");
	}

	/**
	 * when login canceled, you must be call the function
	 */
	public void loginCanceled(){
		Log.d(tag,"login canceled");
		if(QuickSDK.getInstance().getLoginNotifier() != null)
			QuickSDK.getInstance().getLoginNotifier().onCancel();
	}
	
	/**
	 * after switchAccount successed, you must be call the function
	 */
	public void switchAccountSuccessed(Activity activity,String userID,String userName, String token){
		Log.d(tag,"switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(userID);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		
		// This follows the same path as loginSuccessed but passes the switch-account notifier.
		Connect.getInstance().login(activity, userInfo, QuickSDK.getInstance().getSwitchAccountNotifier());
	}
	
	/**
	 * when switchAccount failed, you must be call the function
	 */
	public void switchAccountFailed(String content){
		Log.e(tag,"switchAccount failed content：" + content);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null)
			QuickSDK.getInstance().getSwitchAccountNotifier()
					.onFailed((content == null ? "" : content), "");
	}
	
	/**
	 * when switchAccount canceled, you must be call the function
	 */
	public void switchAccountCanceled(){
		Log.d(tag,"switchAccount canceled");
		if(QuickSDK.getInstance().getSwitchAccountNotifier() != null)
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
	}
	
	/**
	 * when logout successed, you must be call the function
	 */
	public void logoutSuccessed(){
		Log.d(tag,"logout successed");
		// The user is cleared before the listener runs, so getUserInfo already returns null inside
		// it.
		userInfo = null;
		if(QuickSDK.getInstance().getLogoutNotifier() != null){
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	/**
	 * when logout failed, you must be call the function
	 */
	public void logoutFailed(Throwable ex){
		Log.e(tag,"logout failed");
		SdkAdapter.printThrowableInfo(ex);
		if(QuickSDK.getInstance().getLogoutNotifier() != null)
			QuickSDK.getInstance().getLogoutNotifier().onFailed(ex.getMessage(),"");
	}

	public void logoutFailed(String content){
		Log.e(tag,"logout failed content：" + content);
		if (QuickSDK.getInstance().getLogoutNotifier() != null)
			QuickSDK
					.getInstance()
					.getLogoutNotifier()
					.onFailed((content == null ? "" : content),
							"");
	}
	
	public static UserAdapter getInstance(){
		return AdapterHolder.adapter;
	}
	
	/**
	 * The holder class is initialized on the first getInstance call, and class initialization
	 * creates the adapter exactly once.
	 */
	private static class AdapterHolder{
		private static UserAdapter adapter = new UserAdapter();
	}
}
