/*
 * Keeps one shared list of outgoing TCon2Server messages whose bodies implement TIResendMessage.
 * It resends each one over UDP until the message is answered or its send limit is reached.
 * startThread runs disposeMessage every 20 seconds; each entry's TAResendMessageItem decides when
 * to resend and how many sends are allowed. handlerMessage takes an incoming message and drops
 * every entry whose item accepts it through disposeReceive. All list changes happen under a lock
 * on the list itself.
 */
package com.calsavan.calltaxi.model.udp.resendmessage;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.logic.TUdpClientThread;
import com.calsavan.calltaxi.model.udp.gen.TCon2Server;

import java.util.ArrayList;
import java.util.List;

public class TResendMessage{
    private static TResendMessage resendMsg = null;
    private List<TCon2Server> resenders = new ArrayList<TCon2Server>();

    /**
     * Builds the instance on first use; the second null check, under the class lock, stops two
     * threads that both saw null from each making one.
     */
    public static TResendMessage getInstance(){
        if( resendMsg == null ) {
            synchronized (TResendMessage.class) {
                if (resendMsg == null)
                    resendMsg = new TResendMessage();
            }
        }
        return resendMsg;
    }

    /**
     * Null is ignored. Adding the same message twice puts it in the list twice, so it is handled
     * on both entries.
     */
    public synchronized void addResender(TCon2Server con2Server){
        if(resenders != null && con2Server != null){
            synchronized (resenders){
                resenders.add(con2Server);
            }
        }
    }

    /**
     * Each call starts another thread that loops forever; any error is logged and the loop goes on
     * to the next 20-second pass.
     */
    public void startThread(){
        new Thread(new Runnable() {
            public void run() {
                while( true )
                {
                    try {
                        disposeMessage();
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        TTools.javaErr(e);
                    } catch (Exception e) {
                        TTools.javaErr(e);
                    }
                }
            }
        }).start();
    }

    private void disposeMessage(){
        if(resenders == null) return;
        synchronized (resenders){
            // remove(i--) steps the index back so that the element moved into slot i is still
            // checked. Entries with a null body, or a body that is not resendable, are dropped
            // here.
            for(int i = 0; i <resenders.size(); i++){
                TCon2Server lCon2Server = resenders.get(i);
                if( lCon2Server == null ){
                    resenders.remove(i--);
                    continue;
                }
                TAProtocolItem taProtocolItem = lCon2Server.getMsgBody();
                if(taProtocolItem == null || !TIResendMessage.class.isAssignableFrom(taProtocolItem.getClass())  ) {
                    resenders.remove(i--);
                    continue;
                }
                TIResendMessage tIResendMsg = (TIResendMessage) taProtocolItem;
                TAResendMessageItem taResendMsg = tIResendMsg.getResendMsg();

                // A resend needs both enough elapsed time and sends to spare. For example, with
                // timeSpan 5000, last send 12 s ago and 1 of 3 sends used, it resends and the
                // count becomes 2. Because passes are 20 s apart, a span under 20000 still waits
                // for the next pass.
                long timeInterval = System.currentTimeMillis() -taResendMsg.getLastTime();
                if( timeInterval > taResendMsg.getTimeSpan()
                        && taResendMsg.getSendCount()< taResendMsg.getTotalCount()){
                    resendMessage(lCon2Server);
                    taResendMsg.setLastTime(System.currentTimeMillis() );
                    taResendMsg.setSendCount(taResendMsg.getSendCount() + 1);
                }
                // This check runs after the count may have gone up, so the pass that makes the
                // last allowed send also calls doSelf and removes the entry, without waiting for a
                // reply.
                if( taResendMsg.getSendCount()>= taResendMsg.getTotalCount() ){
                    taResendMsg.doSelf(this);
                    resenders.remove(i--);
                }
            }
        }

    }


    /**
     * Sends the whole encoded TCon2Server frame, not only its body.
     */
    private void resendMessage(TCon2Server con2server){
        if(con2server != null){
            byte[] data = con2server.proto2byte();
            if(data != null) TUdpClientThread.getInstance().sendData(data, data.length);
        }
    }

    /**
     * Removes every matching entry, not only the first, and prunes null or non-resendable entries
     * on the way.
     */
    public void handlerMessage(TCon2Server con2server ){
        if(con2server == null || resenders == null) return ;
        synchronized (resenders){
            TIResendMessage tIResendMsg = null;
            for(int i = 0; i <resenders.size(); i++){
                TCon2Server lCon2Server = resenders.get(i);
                if( lCon2Server == null ){
                    resenders.remove(i--);
                    continue;
                }
                TAProtocolItem taProtocolItem = lCon2Server.getMsgBody();
                if(taProtocolItem != null && TIResendMessage.class.isAssignableFrom(taProtocolItem.getClass()) ) {
                    tIResendMsg = (TIResendMessage) taProtocolItem;
                }else{
                    resenders.remove(i--);
                    continue;
                }
                if( tIResendMsg.getResendMsg().disposeReceive(con2server.getMsgBody()) ) {
                    resenders.remove(i--);
                }
            }
        }
    }
}
