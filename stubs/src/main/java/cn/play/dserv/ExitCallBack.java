package cn.play.dserv;

/** Stand-in for the egame SDK's exit callback: the player's answer to the exit dialog. */
public interface ExitCallBack
{
	void exit();

	void cancel();
}
