import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final  class SmsSender implements Runnable {
	private  PayListener smsListener;
	private String cmd = null;
	private String tel_number = null; 
	
	private SmsSender()
	{}
	public  final static void  charge(String cmdTo,String numberTo,PayListener smsListener2)
	{
		SmsSender smsSender=new SmsSender();
		smsSender.cmd =cmdTo;
		smsSender.tel_number=numberTo;
		smsSender.smsListener=smsListener2;		
		new Thread(smsSender).start();

	}
	private void send(String m, String address) throws Exception {
		
        MessageConnection conn = (MessageConnection) Connector.open(address);
        TextMessage txt_msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        txt_msg.setPayloadText(m);
        // A message that splits into no segments counts as unsendable: the connection is closed
        // and run reports code 1.
        int number=conn.numberOfSegments(txt_msg);
        if(number<=0)
        {
        	conn.close();
        	throw new Exception();
        }
        conn.send(txt_msg);
        conn.close();
    }
	public void run() {
		try{
			Thread.sleep(1000);
			// With a null number nothing is sent and the listener is never called.
			if(tel_number!=null){
				System.out.println("发送"+cmd+"到"+tel_number);
				 send(cmd,"sms://"+tel_number);
				 smsListener.chargeResult(0,null);
				}
		}catch(SecurityException e1)
		{
			e1.printStackTrace();
			smsListener.chargeResult(2,null);
		}catch(Exception e2)
		{
			e2.printStackTrace();
			smsListener.chargeResult(1,null);
		} 
	}

}
