/*
 * Keeps one shared, in-memory picture of a networked recording device and turns app actions into
 * device commands. Outgoing actions build a command with CmdFactory, encode it and send it through
 * NetDataBuffer, usually only after checking the link, the device's emergency recording state and
 * the SD card state. Replies arrive in onReceiveAComListener, which picks a handler by command
 * type, and each handler writes named state keys that the rest of the app reads through
 * StateMachine. File downloads are handed to Retry, whose listener sends its 0303 commands and
 * reports success or failure back as state keys. instance() builds the single Device lazily;
 * setDisable closes the buffer and clears it, so the next instance() call builds a fresh one.
 */
package com.soldanix.qeye;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.soldanix.base.ui.BaseApplication;
import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilOther;
import com.soldanix.qeye.command.CmdBase;
import com.soldanix.qeye.command.CmdFactory;
import com.soldanix.qeye.commandlib.Cmd_0101;
import com.soldanix.qeye.commandlib.Cmd_0102;
import com.soldanix.qeye.commandlib.Cmd_0201;
import com.soldanix.qeye.commandlib.Cmd_0202;
import com.soldanix.qeye.commandlib.Cmd_0203;
import com.soldanix.qeye.commandlib.Cmd_0204;
import com.soldanix.qeye.commandlib.Cmd_0301;
import com.soldanix.qeye.commandlib.Cmd_0302;
import com.soldanix.qeye.commandlib.Cmd_0303;
import com.soldanix.qeye.commandlib.Cmd_0304;
import com.soldanix.qeye.commandlib.Cmd_0401;
import com.soldanix.qeye.commandlib.Cmd_0402;
import com.soldanix.qeye.commandlib.Cmd_0403;
import com.soldanix.qeye.commandlib.Cmd_0404;
import com.soldanix.qeye.commandlib.Cmd_0501;
import com.soldanix.qeye.commandlib.CmdMsg;
import com.soldanix.qeye.model.FileCell;
import com.soldanix.qeye.model.Version;
import com.soldanix.qeye.net.NetDataBuffer;
import com.soldanix.statemachine.StateMachine;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Device extends StateMachine
{
	/**
	 * After the device confirms a recording that the user started, stopClick blocks stopping for
	 * this many milliseconds (5 × 1000 = 5000). Then H_CAN_CLICK allows it again.
	 */
	public final long INTERVAL=5*1000;
	/** 操作设备后等待180秒后设备还未返回操作命令 */
	private final int ON_OPERATION_TIME = 180*1000;
    /**
     * ssid and password are static, so they outlive setDisable and are still readable from the
     * next Device that instance() builds.
     */
    private static String password;
    private static String ssid;
    /** 手动启动录音 */
    private boolean clickRecord;
    /**
     * settingInit flips this on every call, so each settings load or save writes the opposite
     * value of the one before.
     */
    private boolean setting;
    /**
     * The H_ values are message codes for handler: one re-enables stopping, one shows the
     * emergency toast and one calls showBreak.
     */
    private static final int H_CAN_CLICK = 1;
    private static final int H_SHOW_EMERGENCY = 3;
    protected static final int H_SHOW_BREAK = 0;
    private OnConnectedListener onConnectedListener;
    
    public interface OnConnectedListener{
    	void onConnected();
    }
    public interface OnDeviceListener{
    	/**接收到设备的SSID与密码时*/
    	void getSsidAndPassword(String ssid,String password);
    }

	/**
	 * Private, so instance() is the only way in. The default states are seeded before the buffer
	 * is built, so the casting getters below have a value to unbox before the device has answered.
	 */
	private Device()
	{
		super();
		addState("STATE_RECORD", false);
		addState("STATE_SOUND", false);
		addState("STATE_GSENSOR", 0);
		addState("STATE_FILE_SAVE_MODE", 0);
		addState("STATE_FILE_SAVE_INDEX", 0);
		addState("STATE_MOTION_DETECT", true);
		Calendar cal = Calendar.getInstance();
		Date date = new Date(cal.getTimeInMillis());
		addState("STATE_TIME", date);
		netDataBuffer = new NetDataBuffer();
		netDataBuffer.setOnReceiveAComListener(onReceiveAComListener);
		netDataBuffer.setSocketConnectedListener(socketConnectedListener);
		// The buffer starts connecting as it is built: a link made before the listener was set is told now.
		if (netDataBuffer.isConnect()) socketConnectedListener.onSocketConnected(true);
		
		// Retry comes from its own instance() call; this Device hands it the listener that sends
		// download commands and reports their results.
		retry = Retry.instance();
		retry.setRetryListener(retryListener);
		addListener("STATE_FACILITY_RECORD", facilityRecordListener);
	}
	/**
	 * Whenever STATE_FACILITY_RECORD is written while Retry still has downloads in progress, this
	 * shows the urgent-recording toast.
	 */
	private StateMachineListenerInterface facilityRecordListener = new StateMachineListenerInterface()
	{
		
		@Override
		public void onStateMachineChanged(String key, Object value)
		{
			if(key.equals("STATE_FACILITY_RECORD")){
				if(isOnDownloadFile()){
					BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.urgentrecording));
				}
			}
		}
	};
	public boolean haveGetSSID;

	/**
	 * The encoded 0203 bytes are handed to the buffer, not sent once here. They stay there until
	 * stopGetSSID clears them, which handleSSIDLoaded does when the answer arrives.
	 */
	public void startGetSSID()
	{
		Cmd_0203 cmd = (Cmd_0203) CmdFactory.getCommand("0203");
		byte[] bytes = CmdFactory.getNetDatabyCmd(cmd);
		netDataBuffer.setGetSSIDBytes(bytes);
	}

	public void stopGetSSID()
	{
		netDataBuffer.setGetSSIDBytes(null);
	}

	/**
	 * When the link comes up, this asks for the recording state (0401) and then calls the
	 * connected callback. When the link drops, recording is treated as stopped.
	 * STATE_SOCKET_CONNECTED is written last in both cases.
	 */
	private NetDataBuffer.SocketConnectedListener socketConnectedListener = new NetDataBuffer.SocketConnectedListener()
	{

		@Override
		public void onSocketConnected(boolean connected)
		{
			if (connected)
			{
				updateStatus();
				if(onConnectedListener!=null)
				onConnectedListener.onConnected();
			} else
			{
				recordStopStatus(true);
			}
			setStateMachineValue("STATE_SOCKET_CONNECTED", connected);
		}
	};
	public void setOnConnectedListener(
			OnConnectedListener onConnectedListener)
	{
		this.onConnectedListener = onConnectedListener;
	}
	/**
	 * Decodes each received frame and passes it to the handler for its command type. Null data and
	 * any type without a branch are dropped. 0303 replies go straight to Retry instead of into
	 * state.
	 */
	private NetDataBuffer.OnReceiveAComListener onReceiveAComListener = new NetDataBuffer.OnReceiveAComListener()
	{
		@Override
		public void onReceive(byte[] data)
		{
			if (data != null)
			{
				CmdBase cmd = CmdFactory.getCmdByNetData(data);
				if (cmd instanceof Cmd_0101)
				{
					handleRecord((Cmd_0101)cmd);
				} else if (cmd instanceof Cmd_0102)
				{
					handleStopRecord((Cmd_0102) cmd);
				}else if(cmd instanceof Cmd_0201){
					handleSaveSetting((Cmd_0201)cmd);
				}else if (cmd instanceof Cmd_0202)
				{
					handleSettingLoad((Cmd_0202)cmd);
				}  else if (cmd instanceof Cmd_0203)
				{
					handleSSIDLoaded((Cmd_0203)cmd);
				}else if (cmd instanceof Cmd_0204)
				{
					handleSSIDSave((Cmd_0204)cmd);
					
				}  else if (cmd instanceof Cmd_0301)
				{ 
					handleFileList((Cmd_0301)cmd);
				}else if (cmd instanceof Cmd_0302)
				{
					handleImgData((Cmd_0302)cmd);
				}else if(cmd instanceof Cmd_0303){
					retry.receive((Cmd_0303)cmd);
				}else if (cmd instanceof Cmd_0304)
				{
					handleDeleteFile((Cmd_0304)cmd);
				}else if(cmd instanceof Cmd_0401)
				{
					handleRecordingState((Cmd_0401)cmd);
				}else if(cmd instanceof Cmd_0404)
				{
					handleUpgradeSDCard((Cmd_0404)cmd);
				}else if(cmd instanceof Cmd_0403)
				{
					handleHeartbeat((Cmd_0403)cmd);
				}else if(cmd instanceof Cmd_0402)
				{
					handleFormatting((Cmd_0402)cmd);
				}else if(cmd instanceof Cmd_0501)
				{
					handleVersion((Cmd_0501)cmd);
				}
			}
		}
	};
	/**
	 * True until the first heartbeat arrives; only that heartbeat copies the device clock into
	 * STATE_TIME.
	 */
	private boolean isFirst=true;
	/**处理0501 命令返回的操作*/
	private void handleVersion(Cmd_0501 cmd)
	{
		Version version=new Version();
		version.init(cmd);
		setStateMachineValue("STATE_VERSION", version);
	}
	/**处理0404 命令返回的操作*/
	private void handleUpgradeSDCard(Cmd_0404 cmd)
	{
		// On success the key is written true and then false, so it briefly reads true and always
		// ends up false.
		if(cmd.isSuccess())
		{
			setStateMachineValue("STATE_UPGRADE_SDCARD", true);
			setStateMachineValue("STATE_UPGRADE_SDCARD", false);
		}else
		{
			BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.upgradefailed));
		}
		
	}
	/**处理0403 命令返回的操作*/
	protected void handleHeartbeat(Cmd_0403 cmd)
	{
		//第一次直接设置时间
		if(isFirst)
		{
			isFirst=false;
			addState("STATE_TIME", new Date(cmd.getTime()));
		}
		setStateMachineValue("STATE_HEARTBEAT_TIME", cmd.getTime());
		setStateMachineValue("STATE_SDCARD", cmd.getCardState());
		setStateMachineValue("STATE_FACILITY_RECORD", cmd.getRecordingState());
		if(cmd.getRecordingState() == CmdMsg.NO_RECORD)
		{
			setStateMachineValue("STATE_RECORD", false);
		}else
		{
			setStateMachineValue("STATE_RECORD", true);
		}
	}
	/**处理0402 命令返回的操作*/
	protected void handleFormatting(Cmd_0402 cmd)
	{
		// On success the card is marked CARD_FORMATING, and sdcardMsg refuses card actions until a
		// heartbeat or a 0401 reply writes a new card state.
		if(cmd.isSucceed())
		{
			setStateMachineValue("STATE_SDCARD", CmdMsg.CARD_FORMATING);
		}else
		{
			BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.sdformatingfailed));
		}
	}
	/**处理0201命令返回的操作*/
	private void handleSaveSetting(Cmd_0201 cmd)
	{
		if(cmd.isSucceed()){
			BaseApplication.getApp().showToast(
					""+BaseApplication.getApp().getText(R.string.usesure));
			// The device sound flag takes the local STATE_SOUND value, which is the value
			// saveSetting put in the 0201 command.
			setStateMachineValue("STATE_SOUND_FACILITY",
					getStateValue("STATE_SOUND"));
		}else{
			BaseApplication.getApp().showToast(
					""+BaseApplication.getApp().getText(R.string.usecancel));
		}
	}

	

	/**处理0401命令返回的操作*/
	private void handleRecordingState(Cmd_0401 cmd)
	{
		// Unlike the heartbeat path, NO_RECORD goes through recordStopStatus, which also clears
		// clickRecord.
		if(cmd.getRecordingState() == CmdMsg.NO_RECORD)
		{
			recordStopStatus(true);
		}else
		{
			setStateMachineValue("STATE_RECORD", true);
		}
		setStateMachineValue("STATE_FACILITY_RECORD", cmd.getRecordingState());
		setStateMachineValue("STATE_SDCARD", cmd.getCardState());
	}
	/**更新连接设备后状态*/
	public void updateStatus()
	{
		// Sends nothing when disconnected. The 0401 reply is handled by handleRecordingState.
		if (netDataBuffer.isConnect())
		{
			Cmd_0401 cmd = (Cmd_0401)CmdFactory.getCommand("0401");
			byte[] bytes = CmdFactory.getNetDatabyCmd(cmd);
			netDataBuffer.send(bytes);
		}
			
	}
	/**处理0302命令返回的操作*/
	private void handleImgData(Cmd_0302 cmd)
	{
		// Each image gets its own key: for example, id 7 writes "STATE_DOWNLOAD_IMAGE7".
		setStateMachineValue("STATE_DOWNLOAD_IMAGE"+cmd.getId(), cmd);

	}
	/**处理0304命令返回的操作*/
	private void handleDeleteFile(Cmd_0304 cmd)
	{
		// Writing -1 before the id means the stored value changes even when the same id is deleted
		// twice in a row.
		setStateMachineValue("STATE_DELECTE_FLIE", -1);
		setStateMachineValue("STATE_DELECTE_FLIE", cmd.getId());

	}
	/**更新SSID与密码*/
	private void handleSSIDLoaded(Cmd_0203 cmd)
	{
		// The whole command is published first, then the static ssid and password are replaced,
		// the callback runs and the repeated 0203 request is cleared.
		setStateMachineValue("STATE_SSID_LOADED", cmd);
		ssid = cmd.getSsid();
		password = cmd.getPwd();
		System.out.println("aaaaaaaaaaaaa-------------收到账号密码，ssid：："+ssid);
		if(onDeviceListener!=null)
		{
			onDeviceListener.getSsidAndPassword(ssid, password);
		}
		stopGetSSID();
	}
	/**
	 * 修改ssid与密码
	 * 
	 * */
	private void handleSSIDSave(Cmd_0204 cmd)
	{
		setStateMachineValue("STATE_PASSWORD_STTING", cmd);
	}
	private OnDeviceListener onDeviceListener;
	public void setOnDeviceListener(OnDeviceListener onDeviceListener)
	{
		this.onDeviceListener = onDeviceListener;
	}

	public void setSsid(String ssid)
	{
		Device.ssid = ssid;
	}

	public String getSSid()
	{
		return ssid;
	}

	public void setPassword(String pwd)
	{
		password = pwd;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * clickRecord is set by startRecord. Once the device reports recording for that request,
	 * stopping is locked for INTERVAL. A not-recording reply unlocks stopping at once.
	 */
	private void handleRecord(Cmd_0101 cmd)
	{
		boolean record = cmd.isRecord();
		setStateMachineValue("STATE_RECORD", record);
		if (clickRecord)
		{
			if (record)
			{
				clickRecord = false;
				stopClick();
				
			}
		}
		if(!record)
		{
			setStateMachineValue("STATE_CAN_STOP_RECORD", true);
		}
	}
	protected void handleStopRecord(Cmd_0102 cmd)
	{
		long cu=System.currentTimeMillis();
		O.o("stoped:"+cu);
		recordStopStatus(cmd.isStop());
	}
	/**处理录像状态*/
	private void recordStopStatus(boolean stop)
	{
		// Only a stop (true) clears clickRecord and sets the device state to NO_RECORD; false just
		// sets STATE_RECORD to true.
		if (stop)
		{
			clickRecord = false;
			setStateMachineValue("STATE_FACILITY_RECORD", CmdMsg.NO_RECORD);	
		}
		setStateMachineValue("STATE_RECORD", !stop);
	}
	/**处理视频列表查询命令返回的操作*/
	private void handleFileList(Cmd_0301 cmd)
	{
		if(showEmergencyList){
			// showEmergencyList picks which list from the same 0301 answer is published: emergency
			// when true, ordinary otherwise.
			setStateMachineValue("STATE_GET_FILE_LIST", cmd.getEmergencyList());	
		}else{
			setStateMachineValue("STATE_GET_FILE_LIST", cmd.getOrdinaryList());	
		}
		
	}
	/**
	 * Callers set this before queryFileList to choose which of the two lists in the 0301 reply is
	 * published.
	 */
	public boolean showEmergencyList=false;


	/**
	 * Sends 0203 a single time, while startGetSSID leaves the bytes with the buffer until they are
	 * cleared.
	 */
	public void requestSSID()
	{
		if (netDataBuffer.isConnect())
		{
			Cmd_0203 cmd = (Cmd_0203) CmdFactory.getCommand("0203");
			byte[] bytes = CmdFactory.getNetDatabyCmd(cmd);
			netDataBuffer.send(bytes);
		}
			
	}

	private static Device m_device;
	/**
	 * refresh flips on every failure, so each failure writes the opposite boolean to
	 * STATE_DOWNLOAD_FILE_FAIL.
	 */
	private Retry.RetryListener retryListener=new Retry.RetryListener(){
		private boolean refresh;
		@Override
		public void downloadSuccess(FileCell fileCell)
		{
			// The cell is marked loaded before its id is published, using the same -1-then-id
			// pattern.
			fileCell.setState(FileCell.DOC_LOADED);
			setStateMachineValue("STATE_DOWNLOAD_FILE_SUCCESS", -1);
			setStateMachineValue("STATE_DOWNLOAD_FILE_SUCCESS", fileCell.getId());
		}

		@Override
		public void sendCmd(Cmd_0303 cmd_0303)
		{
			// While disconnected, Retry's request is dropped without a message.
			if (netDataBuffer.isConnect())
			{
				byte[] bytes = CmdFactory.getNetDatabyCmd(cmd_0303);
				netDataBuffer.send(bytes);
			}
			
		}
		@Override
		public void downloadFail()
		{
			O.o("下载失败");
			refresh=!refresh;
			setStateMachineValue("STATE_DOWNLOAD_FILE_FAIL", refresh);
		}
	};

	/**
	 * Stopping is allowed when STATE_CAN_STOP_RECORD has never been written. After stopClick it
	 * stays false until H_CAN_CLICK fires 5000 ms later.
	 */
	public boolean canStopRecord()
	{
		boolean re=true;
		Object lock=getStateValue("STATE_CAN_STOP_RECORD");
		if(lock!=null)
		{
			O.o("can click"+lock);
			re=(Boolean) lock;
		}
		return re;
	}
	/**
	 * The toast is posted through handler rather than shown directly. Only RECORDING_EMERGENCY
	 * counts, and an unset state means no emergency.
	 */
	private boolean isEmergency(boolean showToast)
	{
		boolean re=false;
		Object obj=getStateValue("STATE_FACILITY_RECORD");
		if(obj!=null && (Integer)obj==CmdMsg.RECORDING_EMERGENCY)
		{
			re=true;
			if(showToast)handler.sendEmptyMessage(H_SHOW_EMERGENCY);
		}
		return re;
	}
	/**
	 * Always asks for the toast, so every refusal caused by emergency recording tells the user.
	 */
	public boolean noEmergency()
	{
		return !isEmergency(true);
	}
	public void stopClick()
	{
		O.o("not can click");
		setStateMachineValue("STATE_CAN_STOP_RECORD", false);
		handler.sendEmptyMessageDelayed(H_CAN_CLICK, INTERVAL);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch(msg.what)
		{
		case H_CAN_CLICK:
			setStateMachineValue("STATE_CAN_STOP_RECORD", true);
			O.o("can click");
			break;
		case H_SHOW_BREAK:
			BaseApplication.getApp().showBreak();
			break;
		case H_SHOW_EMERGENCY:
			BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.urgentrecording_inoperable));
			break;
		}
	}};

	public void stopDownloadFile(int fileID)
	{
		retry.stopDownload(fileID);
		setStateMachineValue("STATE_STOP_DOWNLOAD_FILE", -1);
		setStateMachineValue("STATE_STOP_DOWNLOAD_FILE", fileID);
	}
	/**停止下载(多个时逐一添加ID)*/
	public void stopDownload()
	{
		List<FileCell> list=retry.downloadList();
		for(int i=0;i<list.size();i++)
		{
			setStateMachineValue("STATE_STOP_DOWNLOAD_FILE", -1);
			setStateMachineValue("STATE_STOP_DOWNLOAD_FILE", list.get(i).getId());
		}
		retry.stopAll();
	}

	public boolean isOnDownloadFile()
	{
		return retry.getDownloadCount()>0;
	}

	/**
	 * The device's reply comes back through handleDeleteFile as STATE_DELECTE_FLIE.
	 */
	public void deleteFile(FileCell cell)
	{
		if (netDataBuffer.isConnect())
		{
			if(noEmergency()){
				Cmd_0304 cmd= (Cmd_0304) CmdFactory.getCommand("0304");
				cmd.setId(cell.getId());
				byte[] bytes=CmdFactory.getNetDatabyCmd(cmd);
				netDataBuffer.send(bytes);
			}
			
		} else
		{
			BaseApplication.getApp().showBreak();
		}
	}

	/**
	 * With a bad card, an empty list is published instead of a request, and sdcardMsg shows the
	 * reason. When disconnected, an empty list and showBreak follow. During emergency recording
	 * nothing is published.
	 */
	public void queryFileList()
	{
		if (netDataBuffer.isConnect())
		{
			if(noEmergency()){
				if(!sdcardMsg())
				{
					List<FileCell> list= new ArrayList<FileCell>();
					setStateMachineValue("STATE_GET_FILE_LIST", list);
				}else
				{
					byte[] bytes=CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0301"));
					netDataBuffer.send(bytes);
				}
			}
			
		}else
		{
			List<FileCell> list= new ArrayList<FileCell>();
			setStateMachineValue("STATE_GET_FILE_LIST", list);
			BaseApplication.getApp().showBreak();
		}
	}
	/*重新获取文件,自动*/
	public void reQueryFileList()
	{
		if (netDataBuffer.isConnect())
		{
			if(!isEmergency(false)){
				Object obj=(getStateValue("STATE_SDCARD"));
				if(obj==null||(Integer)obj==CmdMsg.CARD_HAVE){
					byte[] bytes=CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0301"));
					netDataBuffer.send(bytes);
				}

			}
			
		}
	}
	public void formatting()
	{
		if (netDataBuffer.isConnect())
		{
			// sdcardMsg runs first, so with a bad card only the card toast appears and noEmergency
			// is never called.
			if(sdcardMsg()&&noEmergency()){
				byte[] bytes=CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0402"));
				netDataBuffer.send(bytes);
			}
			
		}else
		{
			BaseApplication.getApp().showBreak();
		}
	}
	public void upgrade()
	{
		if (netDataBuffer.isConnect())
		{
			if(sdcardMsg()&&noEmergency()){
				byte[] bytes=CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0404"));
				netDataBuffer.send(bytes);
			}
			
		}else
		{
			BaseApplication.getApp().showBreak();
		}
	}

	/**
	 * Retry starts the download first; then the id is announced with the -1-then-id pattern.
	 */
	public void startDownloadFile(FileCell cell)
	{
		if (netDataBuffer.isConnect())
		{
			if(noEmergency()){
				O.o("download size:" + cell.getSize());
				retry.download(cell);
				setStateMachineValue("STATE_START_DOWNLOAD_FILE", -1);
				setStateMachineValue("STATE_START_DOWNLOAD_FILE", cell.getId());
			}
		} else
		{
			BaseApplication.getApp().showBreak();
		}
	}

	private void handleSettingLoad(Cmd_0202 cmd)
	{
		// The device sends sound as a number, and only 1 means on; for example, 2 turns it off.
		setSoundEnable(cmd.getSound() == 1 ? true : false);
		setStateMachineValue("STATE_SOUND_FACILITY",cmd.getSound() == 1 ? true : false);
		setGSensor(cmd.getGsensor());
		setFileSaveMode(cmd.getFileType());
		setFileSaveModeItemIndex(cmd.getFileTypeIndex());
		setDetect(cmd.isDetectOpen());
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, cmd.getYear());
		// The device month is 1-based and Calendar's is 0-based: device 3 becomes Calendar.MONTH
		// 2, which is March. Seconds and milliseconds keep the current clock's values.
		cal.set(Calendar.MONTH, cmd.getMonth() - 1);
		cal.set(Calendar.DAY_OF_MONTH, cmd.getDay());
		cal.set(Calendar.HOUR_OF_DAY, cmd.getHour());
		cal.set(Calendar.MINUTE, cmd.getMinute());
		O.o("handleSettingLoad setTime time"+UtilOther.timeFormat(cal.getTime().getTime(), "yyyyMMDD"));
		// setTime can refuse a date after the limit and keep the old STATE_TIME; settingInit still
		// reports the load as done.
		setTime(cal.getTime());
		settingInit();
	}

	public void settingInit()
	{
		setting= !setting;
		setStateMachineValue("STATE_SETTING_LOADED", setting);
	}

	/**
	 * Lazy and unsynchronized: the first call builds the Device, and every later call returns it
	 * until setDisable clears it.
	 */
	public static Device instance()
	{
		if (m_device == null)
		{
			m_device = new Device();
		}
		return m_device;
	}

	public boolean getIsRecord()
	{
		return (Boolean) getStateValue("STATE_RECORD");
	}

	/**
	 * clickRecord is set before sending so handleRecord can tell this request apart. When
	 * disconnected, only STATE_RECORD is reset, with no showBreak.
	 */
	public void startRecord()
	{
		if (netDataBuffer.isConnect())
		{
			if(sdcardMsg()){
				clickRecord = true;
				byte[] bytes = CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0101"));
				netDataBuffer.send(bytes);
				O.o("--------send record------------------------------");

			}
		} else
		{
			setStateMachineValue("STATE_RECORD", false);
		}
	}
	/**SD卡状态*/
	public int sdState=0;
	public void stopRecord()
	{
		long ti=System.currentTimeMillis();
		O.o("stop:"+ti);
		// The stop lock is checked before the link, so during the 5000 ms lock the warning toast
		// shows even when disconnected.
		if (!canStopRecord())
		{
			BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.recording_warn));
		} else if (netDataBuffer.isConnect())
		{
			if(noEmergency()){
				byte[] bytes = CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0102"));
				netDataBuffer.send(bytes);
			}	
		} else
		{
			setStateMachineValue("STATE_RECORD", false);
			BaseApplication.getApp().showBreak();
		}

	}

	public boolean getIsSoundEnable()
	{
		return (Boolean) getStateValue("STATE_SOUND");
	}

	public void setSoundEnable(boolean enable)
	{
		setStateMachineValue("STATE_SOUND", enable);
	}

	public int getGSensor()
	{
		return (Integer) getStateValue("STATE_GSENSOR");
	}

	public void setGSensor(int level)
	{
		setStateMachineValue("STATE_GSENSOR", level);
	}

	public void setFileSaveMode(int mode)
	{
		setStateMachineValue("STATE_FILE_SAVE_MODE", mode);

	}

	public int getFileSaveMode()
	{
		return (Integer) getStateValue("STATE_FILE_SAVE_MODE");
	}

	public void setFileSaveModeItemIndex(int index)
	{
		setStateMachineValue("STATE_FILE_SAVE_INDEX", index);
	}

	public int getFileSaveModeItemIndex()
	{
		return (Integer) getStateValue("STATE_FILE_SAVE_INDEX");
	}

	public void setTime(Date date)
	{
		// The limit is 2038/01/01 at local midnight. A later date gets a toast and leaves
		// STATE_TIME as it was; a date equal to the limit is accepted.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
		String maxDate="2038/01/01";
		Date maxdate=sdf.parse(maxDate, new ParsePosition(0));
		if(maxdate.getTime()<date.getTime())
		{
			BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.timerequest)+maxDate);
		}else
		{
			  setStateMachineValue("STATE_TIME", date);
		}
	}

	public Date getTime()
	{
		return (Date) getStateValue("STATE_TIME");
	}

	public void zoomIn()
	{
		if (netDataBuffer.isConnect())
		{
			byte[] bytes = CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0103"));
			netDataBuffer.send(bytes);
		} else
		{
			BaseApplication.getApp().showBreak();
		}

	}

	public void zoomOut()
	{
		if (netDataBuffer.isConnect())
		{
			byte[] bytes = CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0104"));
			netDataBuffer.send(bytes);
		} else
		{
			BaseApplication.getApp().showBreak();
		}
	}


	public void saveSetting()
	{
		if (netDataBuffer.isConnect())
		{
			// During emergency recording this returns early, so settingInit is skipped. Both the
			// sent and disconnected paths reach settingInit.
			if(!noEmergency()){
				return;
			}
			Cmd_0201 cmd = (Cmd_0201) CmdFactory.getCommand("0201");
			cmd.setSound((byte) (getIsSoundEnable() ? 1 : 0));
			cmd.setGsensor((byte) getGSensor());
			cmd.setFileType((byte) getFileSaveMode());
			cmd.setFileTypeIndex((byte) getFileSaveModeItemIndex());
			cmd.setDetect(isDetectOpen());
			Date dt = getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTime(dt);
			cmd.setYear((short) cal.get(Calendar.YEAR));
			// Calendar.MONTH is 0-based, so 1 is added to get the device's 1-based month, matching
			// handleSettingLoad.
			cmd.setMonth((short) (cal.get(Calendar.MONTH) + 1));
			cmd.setDay((short) cal.get(Calendar.DAY_OF_MONTH));
			cmd.setHour((short) cal.get(Calendar.HOUR_OF_DAY));
			cmd.setMinute((short) cal.get(Calendar.MINUTE));
			byte[] bytes = CmdFactory.getNetDatabyCmd(cmd);

			netDataBuffer.send(bytes);
		} else
		{
			BaseApplication.getApp().showBreak();
		}
		settingInit();
	}

	public void loadSetting()
	{
		if (netDataBuffer.isConnect())
		{
			if(noEmergency()){
				byte[] bytes = CmdFactory.getNetDatabyCmd(CmdFactory.getCommand("0202"));
				netDataBuffer.send(bytes);
			}
		
		}
	}

	public void saveSSIDAndPwd(String ssid, String password)
	{
		if (netDataBuffer.isConnect())
		{
			if(noEmergency()){
				Cmd_0204 cmd = (Cmd_0204) CmdFactory.getCommand("0204");
				cmd.setSsid(ssid);
				cmd.setPwd(password);
				byte[] bytes = CmdFactory.getNetDatabyCmd(cmd);
				netDataBuffer.send(bytes);
			}
			
		} else
		{
			BaseApplication.getApp().showBreak();
		}
	}

	private NetDataBuffer netDataBuffer;
	private Retry retry;

	/**
	 * The quiet form: no toast for disconnection or emergency, so the request is simply dropped.
	 */
	public void downloadImg(Cmd_0302 cmd)
	{
		if (netDataBuffer.isConnect())
		{
			if(!isEmergency(false)){
				byte[] bytes = CmdFactory.getNetDatabyCmd(cmd);
				netDataBuffer.send(bytes);			
			}
			
		}
	}

	public boolean isNetConnected()
	{
		return netDataBuffer.isConnect();
	}

	/**
	 * Once m_device is cleared, the next instance() builds a new Device with a new buffer, while
	 * the static ssid and password stay.
	 */
	public void setDisable()
	{
		netDataBuffer.close();
		m_device = null;
	}

	/**设置当前Activity*/
	public void setActivity(int activity)
	{
		O.o("activity:" + activity);
		setStateMachineValue("STATE_CUR_ACTIVITY", activity);
		// main_btn_helper is recorded in STATE_CUR_ACTIVITY but never sent to the device.
		if(activity==R.id.main_btn_helper)return;
			sendChangeActivity(activity);
	}

	public void sendChangeActivity(int activity)
	{
		// The heartbeat bytes in the buffer are replaced even when disconnected or in emergency;
		// the immediate send happens only when connected and not in emergency.
		Cmd_0403 cmd=new Cmd_0403();
		cmd.setActivity(activity);
		byte[] data = CmdFactory.getNetDatabyCmd(cmd);
		netDataBuffer.setHeartbeatBytes(data);
		if (netDataBuffer.isConnect())
		{
			if(!isEmergency(false)){
				O.o("--------1 send record------------------------------");
				netDataBuffer.send(data);
			}
		}
	}

	public void setHaveToRecord(boolean haveToRecord)
	{
		setStateMachineValue("HOVE_TO_START_RECORD", haveToRecord);
	}

	public boolean isHaveToRecord()
	{
		Object obj=getStateValue("HOVE_TO_START_RECORD");
		// An unset key means true, so recording is expected until setHaveToRecord(false) is
		// called.
		if(obj==null)
		{
		return true;
		}else
		{
			return (Boolean) obj;
		}
	}

	public void requestVersion()
	{
		if (netDataBuffer.isConnect())
		{
			CmdBase cmd=CmdFactory.getCommand("0501");
			byte[] bytes=CmdFactory.getNetDatabyCmd(cmd);
			netDataBuffer.send(bytes);
		}else
		{
			BaseApplication.getApp().showBreak();
		}
	}
	/**
	 * An unset card state passes. Any value outside the four error cases passes, CARD_HAVE
	 * included. Each call also caches the state in sdState.
	 */
	public boolean sdcardMsg()
	{
		boolean re=true;
		Object obj=getStateValue("STATE_SDCARD");
		if(obj!=null)
		{
			sdState=(Integer)obj;
			switch(sdState)
			{
			case CmdMsg.CARD_NO:
				BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.nosd));
				re=false;
				break;
			case CmdMsg.CARD_FORMAT_ERROR:
				BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.errorsd));
				re=false;
				break;
			case CmdMsg.CARD_INVALID:
				BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.invalidsd));
				re=false;
				break;
			case CmdMsg.CARD_FORMATING:
				BaseApplication.getApp().showToast(""+BaseApplication.getApp().getResources().getText(R.string.sdformatinging));
				re=false;
				break;
			default:
				break;
			}
		}
		return re;
	}

	public void setDetect(boolean open)
	{
		setStateMachineValue("STATE_MOTION_DETECT", open);
	}

	public boolean isDetectOpen()
	{
		return (Boolean) getStateValue("STATE_MOTION_DETECT");
	}

}
