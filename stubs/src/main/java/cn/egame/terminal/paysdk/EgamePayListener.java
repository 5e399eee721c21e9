package cn.egame.terminal.paysdk;

import java.util.Map;

/** Stand-in for the egame pay SDK's listener: how a payment ended. */
@SuppressWarnings("rawtypes")
public interface EgamePayListener
{
	void paySuccess(Map params);

	void payFailed(Map params, int errorInt);

	void payCancel(Map params);
}
