/*
 * Sends a paid text message and keeps a persisted count of sends. The constructor reads a config
 * resource that can replace the default command and number and supplies payload text. It then
 * loads the channel record for GameCanvas2.currentSlot and restores the send count. sendPay sends
 * the command plus payload to the number and returns a status code.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lavax.microedition.io.Connector;

public final class PaymentSender {
  private static String smsCommand = "X47";
  
  private static long smsNumber = 10667766L;
  
  /**
   * First int of the config as text, or "NOFILE" when the config is missing; "0" means the command
   * is sent without payload.
   */
  private String payFlag = null;
  
  private String payInfo = null;
  
  /**
   * Persisted as a single int in record 1 of the "payRecode" store.
   */
  public static int payCount = 1;
  
  public static int mode = 1;
  
  public static String shopName = null;
  
  public static String channelCode = null;
  
  public static String providerName = null;
  
  public static String serviceCode = null;
  
  private static String gameName = "T\u00ean Game";
  
  public static final String[] failReasons = new String[] { "L\u00fd do c\u00f3 th\u1ec3 l\u00e0 nh\u01b0 sau:", "China Mobile ng\u01b0\u1eddi d\u00f9ng kh\u00f4ng", "\u0110i\u1ec7n tho\u1ea1i th\u1ebb \u0111\u00e3 h\u1ebft h\u1ea1n", "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n", "T\u00edn hi\u1ec7u \u00edt h\u01a1n", "Kh\u00e1c" };
  
  static {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("N\u1ebfu b\u1ea1n nh\u1ea5n sau khi thanh to\u00e1n tr\u1ef1c ti\u1ebfp cho ng\u01b0\u1eddi d\u00f9ng h\u1ee7y b\u1ecf trang, h\u00e3y l\u00e0m theo c\u00e1c b\u01b0\u1edbc sau \u0111\u1ec3 thi\u1ebft l\u1eadp: ^ ho\u00e0n to\u00e0n ra kh\u1ecfi c\u00e1c tr\u00f2 ch\u01a1i, sau \u0111\u00f3 c\u00e1c tr\u00f2 ch\u01a1i ->");
    stringBuffer.append(gameName);
    stringBuffer.append("-> Ph\u1ea3i m\u1ec1m h\u01a1n -> Permissions -> Messaging -> ch\u1ecdn \"Lu\u00f4n lu\u00f4n h\u1ecfi '");
    stringBuffer.append("M\u1edf l\u1ea1i '");
    stringBuffer.append(gameName);
    stringBuffer.append("\"\u0110\u1ec3 \u0111\u01b0\u1ee3c thanh to\u00e1n, v\u00e0 c\u00e1c tr\u00f2 ch\u01a1i.");
    stringBuffer.append("^ game n\u00e0y kh\u00f4ng \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3 Sony Ericsson ph\u00ed K700C, K300C, c\u00e1c QD v\u00e0 Nokia 7650");
    stringBuffer.toString();
  }
  
  public PaymentSender() {
    String str;
    // A missing config sets both payFlag and payInfo to "NOFILE", so the payload becomes the
    // command followed by "NOFILE".
    if ((str = readPayConfig()) != null) {
      this.payInfo = str;
    } else {
      this.payFlag = "NOFILE";
      this.payInfo = "NOFILE";
    } 
    readChannelInfo(GameCanvas2.currentSlot);
    payCount = loadPayCount();
    // loadPayCount returns -1 for an empty store or a failure, which becomes 0.
    if (payCount < 0)
      payCount = 0; 
  }
  
  /**
   * Layout: int, int, long, UTF command, long number. The result joins the first three in decimal,
   * so 5, 12 and 7 give "5127". Returns null when the resource is absent.
   */
  private String readPayConfig() {
    String str = null;
    InputStream inputStream = getClass().getResourceAsStream("/res/w.w");
    DataInputStream dataInputStream = new DataInputStream(inputStream);
    if (inputStream != null)
      try {
        this.payFlag = Integer.toString(dataInputStream.readInt());
        str = this.payFlag + dataInputStream.readInt() + dataInputStream.readLong();
        smsCommand = dataInputStream.readUTF();
        smsNumber = dataInputStream.readLong();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } finally {
      try {
        dataInputStream.close();
      } catch (IOException iOException) {
        iOException.printStackTrace();
      } 
    }  
    return str;
  }
  
  // Each record is read in turn; the one at the given slot is what remains.
  private void readChannelInfo(int paramInt) {
    InputStream inputStream = getClass().getResourceAsStream("/res/u.u");
    DataInputStream dataInputStream = new DataInputStream(inputStream);
    if (inputStream != null)
      try {
        dataInputStream.skipBytes(1);
        for (int i = 0; i < paramInt; i++) {
          mode = dataInputStream.readByte();
          shopName = dataInputStream.readUTF();
          channelCode = dataInputStream.readUTF();
          providerName = dataInputStream.readUTF();
          serviceCode = dataInputStream.readUTF();
        } 
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } finally {
      try {
        dataInputStream.close();
      } catch (IOException iOException) {
        iOException.printStackTrace();
      } 
    }  
  }
  
  public final byte sendPay() {
    return sendSms(smsNumber, smsCommand);
  }
  
  /**
   * Returns 0 after a successful send, 1 on SecurityException, -1 on other exceptions, and 2 on
   * IOException. The count is raised and saved only after send returns.
   */
  private byte sendSms(long paramLong, String paramString) {
    byte result = 2;
    long l = 0L;
    MessageConnection messageConnection = null;
    try {
      String str;
      TextMessage textMessage = (TextMessage)(messageConnection = (MessageConnection)Connector.open(str = "sms://" + paramLong)).newMessage("text");
      textMessage.setAddress(str);
      if (this.payFlag.equals("0")) {
        textMessage.setPayloadText(paramString);
      } else {
        textMessage.setPayloadText(paramString + this.payInfo);
        System.out.println("info===" + paramString + this.payInfo);
      } 
      l = System.currentTimeMillis();
      messageConnection.send(textMessage);
      savePayCount(++payCount);
      result = 0;
    } catch (SecurityException securityException) {
      result = 1;
    } catch (IOException iOException) {
    } catch (Exception exception) {
      result = -1;
    } finally {
      try {
        if (messageConnection != null)
          messageConnection.close(); 
      } catch (IOException iOException) {
        iOException.printStackTrace();
      } 
    } 
    // a send that returned within 200 ms is reported as 2
    l = System.currentTimeMillis() - l;
    // An exception before timing started leaves l at 0, so the elapsed value is large and the
    // error code stands.
    if (l < 200L)
      result = 2; 
    return result;
  }
  
  /**
   * Reads one int from record 1, or returns -1 when the store is empty or an error occurs.
   */
  private static int loadPayCount() {
    int i = -1;
    try {
      RecordStore recordStore;
      if ((recordStore = RecordStore.openRecordStore("payRecode", true)).getNumRecords() > 0) {
        byte[] arrayOfByte = recordStore.getRecord(1);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        DataInputStream dataInputStream;
        i = (dataInputStream = new DataInputStream(byteArrayInputStream)).readInt();
        dataInputStream.close();
        byteArrayInputStream.close();
      } 
      if (recordStore != null)
        recordStore.closeRecordStore(); 
    } catch (RecordStoreNotOpenException recordStoreNotOpenException) {
      recordStoreNotOpenException.printStackTrace();
    } catch (RecordStoreException recordStoreException) {
      recordStoreException.printStackTrace();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
    return i;
  }
  
  /**
   * Overwrites record 1 if the store has records, otherwise adds the first record.
   */
  public static void savePayCount(int paramInt) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      dataOutputStream.writeInt(paramInt);
      dataOutputStream.flush();
      byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
      RecordStore recordStore;
      if ((recordStore = RecordStore.openRecordStore("payRecode", true)).getNumRecords() > 0) {
        recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      } else {
        recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } 
      byteArrayOutputStream.close();
      dataOutputStream.close();
      recordStore.closeRecordStore();
    } catch (RecordStoreNotOpenException recordStoreNotOpenException) {
      recordStoreNotOpenException.printStackTrace();
    } catch (InvalidRecordIDException invalidRecordIDException) {
      invalidRecordIDException.printStackTrace();
    } catch (RecordStoreException recordStoreException) {
      recordStoreException.printStackTrace();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
  }
}
