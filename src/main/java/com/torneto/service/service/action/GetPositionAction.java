/*
 * Fetches the selected terminal's current location and returns it as a GetPositionResult, asking
 * the terminal first and the server second. doAction picks the path from the terminal's bind
 * state, its connection state and the user's identity. getFromTerminal and getFromServer each send
 * one request and convert a successful response into an Android Location, using the same
 * coordinate and speed scaling. Every failing path, exceptions included, ends as a result with
 * locateSucceed false and no location.
 */
package com.torneto.service.service.action;

import android.location.Location;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.GetTermPositionReq;
import com.torneto.service.net.msg.server.GetTermPositionRsp;
import com.torneto.service.net.msg.term.GetPositionReq;
import com.torneto.service.net.msg.term.GetPositionRsp;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.result.GetPositionResult;
import com.torneto.service.service.user.UserIdentity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetPositionAction extends ServiceAction {
	// 将字符串形式的时间转化为UNIX时间戳，如果出错，则转化为1970-1-1 00:00:00
	private long getTime(String time) {
		long ret = 0;

		if (time != null) {
			SimpleDateFormat bartDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date;
			try {
				date = bartDateFormat.parse(time);
			} catch (ParseException e) {
				date = new Date(0);
			}
			ret = date.getTime();
		}

		return ret;
	}

	// 从终端获取定位结果
	private GetPositionResult getFromTerminal() {
		Service service = Service.getInstance();
		MPlanetMessage rsp = service.sendReqToTerminal(new GetPositionReq());

		GetPositionResult result = new GetPositionResult();
		if (rsp instanceof GetPositionRsp) {
			GetPositionRsp getPositionRsp = ((GetPositionRsp) rsp);

			if (getPositionRsp.getResult() == 0) {
				result.setLocateSucceed(true);

				Location location = new Location("mplanet");
				// Coordinates arrive as integers in millionths of a degree, e.g. 31230416 becomes
				// 31.230416.
				location.setLatitude(getPositionRsp.getLatitude() / 1000000d);
				location.setLongitude(getPositionRsp.getLongitude() / 1000000d);
				location.setAltitude(getPositionRsp.getAltitude());
				// Raw speed is multiplied by 36 before it is stored, e.g. 10 becomes 360; the
				// server path uses the same factor.
				location.setSpeed(getPositionRsp.getSpeed() * 36L);
				location.setTime(getTime(getPositionRsp.getTime()));
				result.setLocation(location);
				result.setDirection((int) getPositionRsp.getDirection());
			} else {
				result.setLocateSucceed(false);
			}
		} else {
			result.setLocateSucceed(false);
		}

		return result;
	}

	// 从服务器获取定位结果
	private GetPositionResult getFromServer(String devName) {
		Service service = Service.getInstance();
		GetTermPositionReq req = new GetTermPositionReq();
		req.setDevName(devName);

		MPlanetMessage rsp = service.getServerClient().sendRequest(req);

		GetPositionResult result = new GetPositionResult();
		if (rsp instanceof GetTermPositionRsp) {
			GetTermPositionRsp getPositionRsp = ((GetTermPositionRsp) rsp);

			if (getPositionRsp.getResult() == 0) {
				result.setLocateSucceed(true);

				Location location = new Location("mplanet");
				location.setLatitude(getPositionRsp.getLatitude() / 1000000d);
				location.setLongitude(getPositionRsp.getLongitude() / 1000000d);
				location.setAltitude(getPositionRsp.getAltitude());
				location.setSpeed(getPositionRsp.getSpeed() * 36);
				location.setTime(getPositionRsp.getTime() * 1000l); // Server返回的时间戳的单位是s，Location期望的时间戳的单位是ms
				result.setLocation(location);
				result.setDirection(getPositionRsp.getDirection());
			} else {
				result.setLocateSucceed(false);
			}
		} else {
			result.setLocateSucceed(false);
		}

		return result;
	}

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		TermInfo termInfo = service.getTermManager().getSelectedTerminal();
		try {
			if (termInfo == null) {
				// Thrown only to reach the catch below, which turns a missing selected terminal
				// into an ordinary failed result.
				throw new IllegalStateException();
			}
			// 未绑定
			if (termInfo.getBindState() != TermInfo.BindState.BIND_BY_YOU) {
				GetPositionResult result = new GetPositionResult();
				result.setLocateSucceed(false);
				return result;
			}

			// 终端登录可用
			if (service.getTermManager().getSelectedTermState() == ConnectionModule.ConnectionState.LOGIN) {
				GetPositionResult ret = getFromTerminal();

				// 如果从终端无法获取到定位结果，尝试从服务器获取
				if (ret.isLocateSucceed() == false) {
					ret = getFromServer(termInfo.getUserName());
				}

				return ret;
			} else if (service.getUserIdentity() == UserIdentity.ONLINE) {
				// 用户登录，终端未登陆
				return getFromServer(termInfo.getUserName());
			}
		} catch (Exception e) {
		}

		GetPositionResult ret = new GetPositionResult();
		ret.setLocateSucceed(false);
		return ret;
	}
}
