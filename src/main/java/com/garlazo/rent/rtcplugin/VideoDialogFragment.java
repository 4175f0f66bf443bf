package com.garlazo.rent.rtcplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlazo.rent.R;
import com.garlazo.rentold.rtcplugin.VideoActivity;
import com.garlazo.rentold.rtcplugin.common.UpdateRomAdapter;
import com.garlazo.rentold.rtcplugin.common.UpdateRomItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDialogFragment extends PopupWindow implements UpdateRomAdapter.Callback {
    private VideoActivity videoActivity;
    private View view;
    private ArrayList<UpdateRomItem> updateRomList;
    private UpdateRomAdapter listAdapter;

    private final OkHttpClient client = new OkHttpClient();


    public void onViewClicked_poweroff() {
        new AlertDialog.Builder(this.videoActivity)
                .setTitle("操作提示：")
                .setMessage("确定要把受控手机关机吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  //创建确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //创建取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();  //让弹出框显示
    }

    @OnClick(R.id.LLReboot)
    public void onViewClicked_reboot() {
        new AlertDialog.Builder(this.videoActivity)
                .setTitle("操作提示：")
                .setMessage("确定要把受控手机重新启动吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  //创建确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  //点击确定按钮后操作
                        rebootOrWipe(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //创建取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();  //让弹出框显示
    }

    @OnClick(R.id.LLReset)
    public void onViewClicked_reset() {
        new AlertDialog.Builder(this.videoActivity)
                .setTitle("操作提示：")
                .setMessage("该操作会导致全部数据丢失，\n确定要把受控手机重置吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  //创建确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  //点击确定按钮后操作
                        rebootOrWipe(1);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //创建取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();  //让弹出框显示
    }

    private void getUpdateRomList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL("http://rom-server.example:7777/sysupdate/sys_s8cjbupdate.json");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    // 读取数据
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // 使用 gson 解析
                    Gson gson = new Gson();
                    final List<UpdateRomItem> roms = gson.fromJson(response.toString(),
                            new TypeToken<List<UpdateRomItem>>() {
                            }.getType());
                    videoActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRomList.addAll(roms);
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    videoActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(videoActivity, "获取更新列表失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public  void updateRom() {

        updateRomList = new ArrayList<>();
        // 1.联网请求获取更新系统列表
        getUpdateRomList();

        View dialogView = LayoutInflater.from(videoActivity).inflate(R.layout.dialog_update_rom, null, false);
        ListView lvContent = dialogView.findViewById(R.id.lv_content);
        // 2.将bean类型的集合数据，设置给adapter，填充listview
        lvContent.setAdapter(listAdapter = new UpdateRomAdapter(videoActivity, updateRomList, this));

        Dialog dialog = new Dialog(videoActivity);
        dialog.show();

        dialog.setContentView(dialogView);

        dialog.setCancelable(true);

        Window window = dialog.getWindow();

        // 弹出动画
        window.setWindowAnimations(R.style.set_dialog_style);
        // 弹出框的位置
        window.setGravity(Gravity.CENTER);
        // 弹出框的水平和垂直大小
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 暗淡度
        window.setDimAmount(0.1f);
    }

    @OnClick(R.id.LLBack)
    public void onViewClicked_back() {
        this.videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_BACK);
    }

    @OnClick(R.id.LLHome)
    public void onViewClicked_home() {
        this.videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_HOME);
    }

    @OnClick(R.id.LLVolumeUp)
    public void onViewClicked_volumeup() {
        this.videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
    }

    @OnClick(R.id.LLVolumeDown)
    public void onViewClicked_volumedown() {
        this.videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    @OnClick(R.id.LLMenu)
    public void onViewClicked_menu() {
        this.videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_MENU);
    }


    public VideoDialogFragment(VideoActivity videoActivity, Typeface textFont) {
        super();
        this.videoActivity = videoActivity;
        view = LayoutInflater.from(videoActivity).inflate(R.layout.dialog_layout,null);
        TextView tv;
        tv = view.findViewById(R.id.textReboot);
        tv.setTypeface(textFont);
        tv = view.findViewById(R.id.textReset);
        tv.setTypeface(textFont);
        tv = view.findViewById(R.id.textVolumeUp);
        tv.setTypeface(textFont);
        tv = view.findViewById(R.id.textVolumeDown);
        tv.setTypeface(textFont);


        view.findViewById(R.id.LLReboot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked_reboot();
            }
        });
        view.findViewById(R.id.LLReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked_reset();
            }
        });
        view.findViewById(R.id.LLVolumeUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked_volumeup();
            }
        });
        view.findViewById(R.id.LLVolumeDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked_volumedown();
            }
        });

        view.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                videoActivity.finish();
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_BACK);

            }
        });
        view.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_HOME);

            }
        });
        view.findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoActivity.rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_MENU);

            }
        });
        setOutsideTouchable(true);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        this.setContentView(view);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);

        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        this.setAnimationStyle(R.style.video_dialog);

        ButterKnife.bind(this, view);
    }

    public void rebootOrWipe(int isWipe){
        // 建立网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构造完整的请求链接
                    String url = "";
                    if(isWipe == 1){
                        url =       String.format("http://%s:%s/action?do=wipe&token=%s&type=%d",
                                    videoActivity.domain, videoActivity.taskport, videoActivity.token, 0 );
                    }else{
                        url =       String.format("http://%s:%s/action?do=reboot&token=%s&type=%d",
                                    videoActivity.domain, videoActivity.taskport, videoActivity.token, 0 );
                    }
                    // 发送HTTP请求
                    Request request = new Request.Builder()
                            .get()
                            .url(url)
                            .build();
                    // 处理返回包的方法
                    client.newCall(request).enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            videoActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(videoActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.body().string();
                            if(response.message().toString().compareTo("OK")==0){
                                videoActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(videoActivity, "操作成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                videoActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(videoActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("VideoDialogFragment", e.toString());
                }
            }
        }).start();
    }


    @Override
    public void click(View view) {

    }
}
