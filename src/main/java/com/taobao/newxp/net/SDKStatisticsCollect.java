/*
 * Records timing for one event: an overall start, end and final time, plus a list of rounds, each
 * with its own start, end, status and id. addRound starts a new round and makes it current, so
 * setRoundEnd must follow it to close that round. buildReport turns everything into one JSON
 * string once the final time is set.
 */
package com.taobao.newxp.net;

import com.telnenor.mobile.sdk.config.system.MMLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @exclude
 */
public interface SDKStatisticsCollect {

	class EVT103 {
	}

	class EVT101 {
	}

	class EVT100 {
		long t1;
		long t2;
		long t3;

		/**
		 * Stays -1 until setT2 supplies a status; each round's status and id also stay -1 until
		 * setRoundEnd sets them.
		 */
		int status_t2 = -1;
public EVT100() {
		rounds = new ArrayList<Round>();
		}

List<Round> rounds;

class Round {
		long t1;
		// Round结束标记。
		long t2;
		int status_t2 = -1;

		// 每一轮round的id
		int id = -1;
		}

		/**
		 * Only this latest round is changed by setRoundEnd; before any addRound it is null and the
		 * end call does nothing.
		 */
		Round curRound;

public void setT1(long time) {
		this.t1 = time;
		}

public void setT2(long time, int  t2_status) {
		this.t2 = time;
		this.status_t2 = t2_status;
		}

public void setT3(long time) {
		this.t3 = time;
		}

public void addRound(long time) {
		curRound = new Round();
		curRound.t1 = time;
		rounds.add(curRound);
		}

public void setRoundEnd(long time, int status) {
		if (curRound != null) {
		curRound.t2 = time;
		curRound.status_t2 = status;
		}
		}

public void setRoundEnd(long time, int status, int id) {
		if (curRound != null) {
		curRound.t2 = time;
		curRound.id = id;
		curRound.status_t2 = status;
		}
		}

/**
     * 构建上报字符串，t3未设置或出错时返回空串
     */
public String buildReport() {

		String evt = "";

		// With t3 still zero or negative, nothing is built and the empty string is returned; if
		// building throws, the error is logged and the empty string is returned too.
		if (t3 > 0) {
		try {
		JSONObject json = new JSONObject();
		json.put("t1", this.t1);
		json.put("t2",this.t2);
		json.put("status_t2",status_t2);

		JSONArray rouarr = new JSONArray();

		for (Round round : this.rounds) {
		JSONObject rj = new JSONObject();
		rj.put("t1",round.t1);
		rj.put("t2",round.t2);
		rj.put("id",round.id);
		rj.put("status_t2",round.status_t2);
		rouarr.put(rj);
		}

		// The rounds go in as JSON text, not as a nested array, so a reader gets a string such as
		// "[{...}]" and must parse it again.
		json.put("rounds", rouarr.toString());
		json.put("t3",this.t3);

		evt = json.toString();
		} catch (Exception e) {
		MMLog.e(e, "");
		}
		}
		return evt;

		}
		}

		}
