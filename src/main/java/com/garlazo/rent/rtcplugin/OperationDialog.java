package com.garlazo.rent.rtcplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlazo.rent.R;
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

public class OperationDialog extends Dialog implements UpdateRomAdapter.Callback  {
    private final OkHttpClient client  = new OkHttpClient();
    private VideoActivity videoActivity;
    private Window window = null;
    private View view;
    private ArrayList<UpdateRomItem> updateRomList;
    private UpdateRomAdapter listAdapter;

    @OnClick(R.id.LLReboot)
    public void onViewClicked_reboot() {
        new AlertDialog.Builder(videoActivity)
                .setTitle("操作提示：").setMessage("确定要把受控手机重新启动吗")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        rebootOrWipe(0);
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){

                    }
                })
                .show();
    }

    @OnClick(R.id.LLReset)
    public void onViewClicked_reset() {
        new AlertDialog.Builder(videoActivity).setTitle("操作提示：")
                .setMessage("该操作会导致全部数据丢失，\n确定要把受控手机重置吗？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        rebootOrWipe(1);
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){

                    }
                }).show();
    }

    public void onViewClicked_poweroff() {
        new AlertDialog.Builder(videoActivity)
                .setTitle("操作提示：").setMessage("确定要把受控手机关机吗")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){

                    }
                })
                .show();
    }

    private void getUpdateRomList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;//缓冲读取器
                try {
                    /** 请求数据 */
                    URL url = new URL("http://rom-update.example:7777/sysupdate/sys_s8cjbupdate.json");
                    connection = (HttpURLConnection) url.openConnection();
                    //设置请求方法，Get请求就是获取服务器数据
                    connection.setRequestMethod("GET");
                    //设置连接超时时长，也就是若8000毫秒内未连接成功，也会判定为超时
                    connection.setConnectTimeout(8000);
                    //设置读取超时时常，若8000毫秒内未读到数据，判定为超时
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    /** 读取服务器返回的数据（字符缓冲输入流）*/
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Gson gson = new Gson();
                    final List<UpdateRomItem> roms = gson.fromJson(response.toString(), new TypeToken<List<UpdateRomItem>>(){}.getType());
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
                            Toast.makeText(videoActivity,"获取更新列表失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    //关闭字符缓冲流
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //断开连接
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public void updateRom()
    {
        updateRomList = new ArrayList();
        getUpdateRomList();
        //填充布局
        View contentView = LayoutInflater.from(videoActivity).inflate(R.layout.dialog_update_rom, null);
        ListView listView = contentView.findViewById(R.id.lv_content);
        listAdapter = new UpdateRomAdapter(videoActivity, updateRomList, this);
        listView.setAdapter(listAdapter);
        Dialog dialog = new Dialog(videoActivity);
        //显示对话
        dialog.show();
        dialog.setContentView(contentView);
        //选择true的话点击其他地方可以使dialog消失，为false的话不会消失
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.set_dialog_style);
        //设置dialog显示的位置
        dialogWindow.setGravity(Gravity.CENTER);
        //设置宽高
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //设置dialog的透明度
        dialogWindow.setDimAmount(0.1f);
    }

    @OnClick(R.id.LLBack)
    public void onViewClicked_back() {videoActivity.mVideoView.back();}

    @OnClick(R.id.LLHome)
    public void onViewClicked_home() {
        videoActivity.mVideoView.home();
    }

    @OnClick(R.id.LLVolumeUp)
    public void onViewClicked_volumeup() {
        videoActivity.mVideoView.volup();
    }

    @OnClick(R.id.LLVolumeDown)
    public void onViewClicked_volumedown() {
        videoActivity.mVideoView.voldown();
    }

    @OnClick(R.id.LLMenu)
    public void onViewClicked_menu() {videoActivity.mVideoView.menu(); }

    @Override
    public void click(View v) {
    }

    public OperationDialog(VideoActivity context, Typeface typeface) {
        super(context, R.style.operation_dialog1);

        setContentView(R.layout.dialog_layout);
        ButterKnife.bind(this);
        videoActivity = context;
        TextView reboot = findViewById(R.id.textReboot);
        reboot.setTypeface(typeface);
        TextView reset = findViewById(R.id.textReset);
        reset.setTypeface(typeface);
        TextView volup = findViewById(R.id.textVolumeUp);
        volup.setTypeface(typeface);

        TextView voldown = findViewById(R.id.textVolumeDown);
        voldown.setTypeface(typeface);

        findViewById(R.id.LLReboot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked_reboot();
            }
        });

        findViewById(R.id.LLReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked_reset();
            }
        });


        findViewById(R.id.LLVolumeUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked_volumeup();
            }
        });

        findViewById(R.id.LLVolumeDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewClicked_volumedown();
            }
        });

        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.mVideoView.back();
            }
        });

        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.mVideoView.home();
            }
        });

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.mVideoView.menu();
            }
        });
    }

    public void rebootOrWipe(int isWipe) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url;
                    if(isWipe == 1) {
                        url = String.format("http://%s:%s/action?do=wipe&token=%s&type=%d", videoActivity.domain, videoActivity.taskport, videoActivity.token, 0);
                    }else{
                        url = String.format("http://%s:%s/action?do=reboot&token=%s&type=%d", videoActivity.domain, videoActivity.taskport, videoActivity.token, 0);
                    }
                    okhttp3.Request request=new okhttp3.Request.Builder().get().url(url).build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            videoActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(videoActivity,"操作失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.body().string();
                            if(response.message().toString().compareTo("OK")==0) {
                            videoActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(videoActivity,"操作成功",Toast.LENGTH_SHORT).show();
                                }
                            });
                            }else{
                            videoActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(videoActivity,"操作失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                            }
                        }
                    });
                }catch (Exception ex){
                    Log.d("VideoDialogFragment", ex.toString());
                }
            }
        }).start();
    }

    public void setProperty(int x, int y, int width, int height) {
        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = x; // 距离左边的距离
        params.y = y; // 距离顶部的距离
        params.width = width; // 宽度
        params.height = height; // 高度
        params.alpha = 1f; // 透明度 (0f透明 1f不透明)
        params.gravity = Gravity.CENTER; // 对齐方式

        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM); // 窗口的对齐方式(这里设置就会，覆盖上面params的已经设置好的属性)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
