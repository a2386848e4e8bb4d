/*
 * Static helpers that send game events to TalkingData, such as login account, level, item purchase
 * and use, tasks, gates and custom events, using text values split on '|'.
 */
package net.pelmenia.extensions;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class MyTalkingData {

    /**
     * Set only by SetLoginInfo; SetRoleLv needs a login first, since until then this is null.
     */
    private static TDGAAccount account;
    //与此次登录账号有关的相关信息 最后一个参数为服务器
    public static void SetLoginInfo(String id,String name, String server)
    {
        account = TDGAAccount.setAccount(id);
        account.setAccountType(TDGAAccount.AccountType.REGISTERED);
        account.setAccountName(name);
        account.setGameServer(server);
    }   
    //当前级别 在login后，级别增加时调用
    public static void SetRoleLv(String lv)
    {
      account.setLevel(Integer.parseInt(lv));
    }   
    //在购买道具成功后调用本函数
    public static void SetPurchaseItem(String itemid, String itemmsg)
    {
       // itemmsg is "count|price", e.g. "2|6.5" records a purchase of 2 at 6.5.
       String[] messages = itemmsg.split("\\|");
       TDGAItem.onPurchase(itemid, Integer.parseInt(messages[0]),Double.parseDouble(messages[1]));
    }   
    public static void UsePurchaseItem(String itemid, String count)
    {
       TDGAItem.onUse(itemid, Integer.parseInt(count));
    }   
    //完成任务后调用
    public static void FinTask(String taskid)
    {
       // Mission names get a prefix, e.g. task 7 becomes "task_7".
       TDGAMission.onBegin("task_" + taskid);
       TDGAMission.onCompleted("task_" + taskid);
    }   
//完成关卡
    public static void FinGate(String gateid, boolean result)
    {

       TDGAMission.onBegin("gate_" + gateid);
       if(result){
            TDGAMission.onCompleted("gate_" + gateid);
       }else{
            TDGAMission.onFailed("gate_" + gateid,"");     
       }
    }   
//高级事件
    public static void AdvanEvent(String eventname, String eventdesc)
    {

        String[] messages = eventdesc.split("\\|");
        int size = messages.length;
        Map<String,String> params = new HashMap<String,String>();
        // Reads key|value pairs; an odd last element is dropped and a repeated key keeps its last
        // value. For example, "a|1|b|2|c" gives {a=1, b=2}.
        for(int i=0; i<size/2;i++){
            params.put( messages[i*2], messages[i*2+1]);
        }
        
        TalkingDataGA.onEvent(eventname, params);
    }   

}
