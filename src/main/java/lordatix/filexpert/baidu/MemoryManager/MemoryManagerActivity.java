/*
 * Shows and edits six low-memory-killer thresholds read from the kernel minfree file, and writes
 * new ones back through a root shell. On creation the file is parsed and each value is shown
 * divided by 256. The four mode buttons fill the fields from preset rows in that same divided
 * unit. Apply multiplies each field by 256, joins the six numbers with commas and echoes the line
 * into the file, only when root is available and all six fields parse.
 */
package lordatix.filexpert.baidu.MemoryManager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import lordatix.filexpert.baidu.R;

public class MemoryManagerActivity extends Activity{
	
	
	/** 各个EditText */
	private EditText foregroundEditText, visibleEditText, secondaryEditText, hiddenEditText, contentProviderEditText, emptyEditText;
	/** 当前的设置 */
	private int[] currentSetting = new int[6];
	/** 四种模式 */
	private final int memorySetting[][] = { { 8, 12, 16, 24, 28, 32 }, { 6, 8, 16, 80, 90, 100 }, { 6, 8, 16, 20, 60, 100 },
			{ 6, 8, 16, 24, 32, 48 } };
	/** minFree文件 */
	private File minFreeFile = new File("/sys/module/lowmemorykiller/parameters/minfree");
	
	/**
	 * These buttons are filled in onCreate from rb1 to rb4, and index i selects row i of
	 * memorySetting.
	 */
	private Button[] modeButton = new Button[4];
	/** 应用按钮 */
	private Button applyButton;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_manager);

		
		foregroundEditText = (EditText) findViewById(R.id.foregroundedit);
		emptyEditText = (EditText) findViewById(R.id.emptyedit);
		contentProviderEditText = (EditText) findViewById(R.id.contentprovideredit);
		secondaryEditText = (EditText) findViewById(R.id.secondaryedit);
		hiddenEditText = (EditText) findViewById(R.id.hiddenedit);
		visibleEditText = (EditText) findViewById(R.id.visibleedit);
		
		modeButton[0] = (Button) findViewById(R.id.rb1);
		modeButton[1] = (Button) findViewById(R.id.rb2);
		modeButton[2] = (Button) findViewById(R.id.rb3);
		modeButton[3] = (Button) findViewById(R.id.rb4);

		applyButton = (Button) findViewById(R.id.applybutton);
		
		// The file is read before the listeners are attached, so the fields show the current file
		// values until a mode button is pressed.
		changeTextFromSystem();
		setViewClickListener();
	}
	
	
	/**
	 * 改变EditText的显示值
	 */
	private void changeTextFromSystem(){
		currentSetting = getMinFreeFileSetting();
		// minfree文件读取失败时不显示数值
		if (currentSetting == null) {
			// The array is replaced with zeros so it stays non-null, and the fields are not set at
			// all.
			currentSetting = new int[6];
			return;
		}

		// Integer division truncates. A stored 6144 shows as 24, and 6200 also shows as 24, so
		// applying unchanged fields can write back a slightly different value.
		foregroundEditText.setText(currentSetting[0] / 256 + "");
		visibleEditText.setText(currentSetting[1] / 256 + "");
		secondaryEditText.setText(currentSetting[2] / 256 + "");
		hiddenEditText.setText(currentSetting[3] / 256 + "");
		contentProviderEditText.setText(currentSetting[4] / 256 + "");
		emptyEditText.setText(currentSetting[5] / 256 + "");
	}

	
	/**
	 * 获得minfree文件的内容
	 * @return 读取失败时为null
	 */
	private int[] getMinFreeFileSetting() {
		int[] retSettings = null;
		try {
			BufferedReader bf = new BufferedReader(new FileReader(minFreeFile));// 创建读取文件的流
			String content = "";
			StringBuilder sb = new StringBuilder();
			while (content != null) {
				content = bf.readLine();
				if (content == null)
					break;
				// Lines are trimmed and joined without a separator, so the values are told apart
				// only by their commas.
				sb.append(content.trim());
			}
			bf.close();
			String settingString = sb.toString();
			String[] setting = settingString.split(",");
			retSettings = new int[6];
			// Only the first six comma fields are read. Fewer fields throw an index error and a
			// non-numeric field throws NumberFormatException. Both are caught below, and the
			// method then returns null.
			for (int i = 0; i < 6; i++) {
				retSettings[i] = Integer.valueOf(setting[i]);
			}
		} catch (Exception e) {
			retSettings = null;
		}
		return retSettings;
	}
	
	/**
	 * 改变正在使用的内存管理模式
	 * 
	 * @param mode
	 */
	private void changeMode(int mode) {
		// Preset numbers go straight into the fields in the divided unit and reach the file only
		// when apply is pressed. For example, mode 1's fourth value 80 is written as 20480.
		foregroundEditText.setText(memorySetting[mode][0] + "");
		visibleEditText.setText(memorySetting[mode][1] + "");
		secondaryEditText.setText(memorySetting[mode][2] + "");
		hiddenEditText.setText(memorySetting[mode][3] + "");
		contentProviderEditText.setText(memorySetting[mode][4] + "");
		emptyEditText.setText(memorySetting[mode][5] + "");
	}

	/**
	 * 设置View监听事件
	 */
	private void setViewClickListener() {
		modeButton[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(0);
			}
		});
		modeButton[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(1);
			}
		});
		modeButton[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeMode(2);
			}
		});
		modeButton[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMode(3);
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (RootShell.canExecRoot() == false) {
					Toast.makeText(MemoryManagerActivity.this, getResources().getString(R.string.needroot), Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Each field is parsed and multiplied by 256 in turn. A bad field part-way
						// through leaves the earlier slots of currentSetting already overwritten.
						currentSetting[0] = Integer.valueOf(foregroundEditText.getText().toString()) * 256;
						currentSetting[1] = Integer.valueOf(visibleEditText.getText().toString()) * 256;
						currentSetting[2] = Integer.valueOf(secondaryEditText.getText().toString()) * 256;
						currentSetting[3] = Integer.valueOf(hiddenEditText.getText().toString()) * 256;
						currentSetting[4] = Integer.valueOf(contentProviderEditText.getText().toString()) * 256;
						currentSetting[5] = Integer.valueOf(emptyEditText.getText().toString()) * 256;
					
					
						String toWriteMinFreeFileString = currentSetting[0] + "," + currentSetting[1] + "," + currentSetting[2] + ","
								+ currentSetting[3] + "," + currentSetting[4] + "," + currentSetting[5];
						if(saveSettings(toWriteMinFreeFileString)){
							Toast.makeText(MemoryManagerActivity.this, getResources().getString(R.string.settingsuccess),Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(MemoryManagerActivity.this, getResources().getString(R.string.settingfail),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// An empty or non-numeric field fails here too, and is reported as a failure.
						Log.e("MM", e.toString());
						Toast.makeText(MemoryManagerActivity.this, getResources().getString(R.string.settingfail),Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 设置minfree文件
	 * 
	 * @param toWriteString
	 * @return 是否设置成功
	 */
	public boolean saveSettings(String toWriteString) {
		// The comma list is echoed in double quotes and redirected over the minfree path. The
		// boolean that RootShell.exec returns decides which toast is shown.
		String cmd = "echo \"" + toWriteString + "\">/sys/module/lowmemorykiller/parameters/minfree";
		return RootShell.exec(cmd);
	}
}
