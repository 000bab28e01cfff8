/*
 * Finds other local JVMs through the jvmstat monitor and asks each, over a loopback socket on a
 * port derived from its pid, what kind of office process it is. listProcesses reuses objects from
 * the previous listing by pid, runs each candidate's run on its own thread, waits for them all and
 * keeps only those still holding a socket. request sends a numbered command and reads replies
 * until one carries the same number.
 */
package office.shell;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

import app.diagnose.DiagCodec;

/**
 * 表示Office后台进程。
 *
 */
public class OfficeProcess extends DiagCodec implements Runnable
{
	public Integer pid; //进程编号
	public int port; //诊断端口
	public int officeType; //类型
	public String jvmArgs; //JVM参数列表
	public String vmVersion; //JVM版本

	private Socket socket;
	private MonitoredHost host;
	private static int ownPid;

	private static Vector instances;
	private static int requestSeq;

	//返回可用的Office后台进程。
	public static synchronized Vector listProcesses()
	{
		//1. 记录上次列举的进程
		HashMap prevInstances = null;
		Vector prevList = instances;
		// Mapping each old pid to its object lets the scan below claim reused objects by putting
		// null for their pid; whatever still maps to itself afterwards belongs to a process that
		// is no longer listed.
		if(prevList != null)
		{
			prevInstances = new HashMap();
			Enumeration iter = prevList.elements();
			while(iter.hasMoreElements())
			{
				OfficeProcess item = (OfficeProcess)iter.nextElement();
				prevInstances.put(item.pid, item);
			}
		}
		Vector list = instances = new Vector(5);

		try
		{
			if(ownPid == 0)
			{
				String vmId = ManagementFactory.getRuntimeMXBean().getName();
				int pid = 0;
				int len = vmId == null ? 0 : vmId.length();
				// The runtime name starts with the pid, as in 1234@host, so its leading digits
				// give 1234; with no leading digit ownPid stays 0 and is parsed again on the next
				// call.
				for(int i = 0; i < len; i++)
				{
					char c = vmId.charAt(i);
					if(c < '0' || c > '9')
						break;
					pid = pid * 10 + (c - '0');
				}
				ownPid = pid;
			}

			//JVM监测器
			MonitoredHost mon = MonitoredHost.getMonitoredHost("localhost");
			Set vms = mon.activeVms();
			Iterator iter = vms.iterator();
			while(iter.hasNext())
			{
				Integer pid = (Integer)iter.next();
				if(pid == ownPid)
					continue;
				try
				{
					OfficeProcess process = prevInstances == null ? null : (OfficeProcess)prevInstances.put(pid, null);
					if(process == null)
					{
						process = new OfficeProcess();
						process.pid = pid;
						//端口号截断为16位
						process.port = (char)(50000 + pid);
					}
					list.add(process);
					process.host = mon;
					new Thread(process).start();
				}
				catch(Throwable ex)
				{
				}
			}
		}
		catch(Throwable ex)
		{
		}

		if(prevList != null)
		{
			//关闭已死进程连接
			Enumeration iter = prevList.elements();
			while(iter.hasMoreElements())
			{
				OfficeProcess process = (OfficeProcess)iter.nextElement();
				if(prevInstances.get(process.pid) == process)
					process.disconnect();
			}
		}

		//等待线程结束
		for(int i = list.size(); i-- > 0;)
		{
			OfficeProcess process = (OfficeProcess)list.get(i);
			// Testing host under the object's lock avoids waiting forever when run has already
			// cleared host and called notify before this point.
			synchronized(process)
			{
				if(process.host != null)
				{
					try
					{
						process.wait();
					}
					catch(Throwable ex)
					{
					}
				}
			}
			if(process.socket == null)
				list.remove(i);  //移除没有响应的进程
		}
		return list;
	}

	@Override
	public void run() 
	{
		//1. 查询进程类型
		Object result = request(0, null);
		if(result instanceof Integer)
		{
			officeType = ((Integer)result).intValue();

			//2. 读取JVM信息
			try
			{
				MonitoredVm jvm = host.getMonitoredVm(new VmIdentifier("//" + pid));
				jvmArgs = MonitoredVmUtil.jvmArgs(jvm);
				vmVersion = MonitoredVmUtil.vmVersion(jvm);
			}
			catch(Throwable ex)
			{
			}
		}
		else
		{
			disconnect();
		}
		host = null;

		//通知完成任务
		synchronized(this)
		{
			notify();
		}
	}
	
	//执行操作命令。
	//int command    命令标识。
	//Object data	 命令数据，参考writeData方法。
	//return	  	 操作结果数据。
	public synchronized Object request(int command, Object data)
	{
		byte[] buf;
		Socket s;
		Throwable ex = null;

		// At most three attempts are made; a failed connect ends the loop at once, and the last
		// exception's text becomes the result.
		for(int rate = 3; rate-- > 0;)
		{
			s = socket;
			if(s == null)
			{
				//建立连接
				try
				{
					s = socket = new Socket();
					s.connect(new InetSocketAddress("127.0.0.1", port), 20);
					s.setSoTimeout(5000);
				}
				catch(Throwable ex1)
				{
					ex = ex1;
					disconnect();
					break;
				}
			}
	
			try
			{
				//发送请求
				OutputStream out = s.getOutputStream();
				buf = this.buffer;
				if(buf == null)
					buf = this.buffer = new byte[1 << 20];
		
				// The request is a 4-byte id, a 2-byte command and the encoded data, written from
				// offset 0 into the inherited 1 MiB buffer, which is allocated on first use.
				int reqId = ++requestSeq;
				dataOffset = 0;
				writeInt(reqId);     //请求ID，每次请求自增1
				writeShort(command); //指令号
				writeData(data);     //发送数据
				out.write(buf, 0, dataOffset);
				out.flush();

				//读取应答
				for(;;)
				{
					InputStream in = s.getInputStream();
					int len = 8;
					int p = 0;
					int rc = in.read(buf, 0, len);
					if(rc != len)
						continue;

					//应答请求ID
					dataOffset = 0;
					int respId = readInt();
					int dataLen = readInt();
					if(dataLen < 8)
						continue; //数据包错误
					p += rc;
					// The 8-byte header holds the reply id and the total packet length including
					// the header, so a dataLen of 20 leaves 12 more bytes to read into buf after
					// it.
					len = dataLen - p;
					while(len > 0 && rc > 0)
					{
						rc = in.read(buf, p, len);
						if(rc > 0)
						{
							p += rc;
							len -= rc;
						}
					}
 
					if(len > 0 || respId != reqId)
						continue; //读取失败
					return readData();
				}
			}
			catch(Throwable ex1)
			{
				ex = ex1;
				// A read timeout is a SocketTimeoutException, not a SocketException, so it keeps
				// the connection for the next attempt.
				if(ex1 instanceof SocketException)
					disconnect();
			}
		}
		return ex.toString();
	}

	private void disconnect()
	{
		Socket s = socket;
		if(s != null)
		{
			socket = null;
			try
			{
				s.close();
			}
			catch (Throwable e)
			{
			}
		}
	}

	private String appName()
	{
		switch(officeType)
		{
			case 1:
				return "Acme_Writer";
			case 0:
				return "Acme_Calc";
			case 2:
				return "Acme_Impress";
			case -2:
				return "Acme_Shell";
		}
		return "Acme_Office";
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(64);
		sb.append(pid).append('@').append(appName());
		return sb.toString();
	}
}
