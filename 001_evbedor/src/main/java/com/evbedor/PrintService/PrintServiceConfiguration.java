package com.evbedor.PrintService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrintServiceConfiguration
{
	public final static String Tag = "PrintService";
	public final static String AttributeName = "Name";
	public final static String AttributeDirectory = "Directory";
	public final static String AttributeFileName = "FileName";
	public final static String AttributeProcessWDirector = "ProcessWDirector";
	public final static String AttributeWebServiceUrl = "WebServiceUrl";
	public final static String AttributeHost = "Host";
	public final static String AttributePort = "Port";
	public final static String AttributeUser = "User";
	public final static String AttributePassword = "Password";
	public final static String AttributeConfiguration = "Configuration";
	public final static String AttributeQueue = "Queue";
	
	public PrintServiceConfiguration()
	{
	}
	
	private String name = "";
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String toString()
	{
		return name;
	}
	
	private String directory = "";
	public String getDirectory()
	{
		return directory;
	}
	public void setDirectory(String directory)
	{
		this.directory = directory;
	}
	
	private String fileName;
	public String getFileName()
	{
		return fileName;
	}
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	private boolean processWDirector = false;
	public boolean getProcessWDirector()
	{
		return processWDirector;
	}
	public void setProcessWDirector(boolean processWDirector)
	{
		this.processWDirector = processWDirector;
	}
	
	private String webServiceUrl;
	public String getWebServiceUrl()
	{
		return webServiceUrl;
	}
	public void setWebServiceUrl(String webServiceUrl)
	{
		this.webServiceUrl = webServiceUrl;
	}
	
	private String host;
	public String getHost()
	{
		return host;
	}
	public void setHost(String host)
	{
		this.host = host;
	}
	
	private String port;
	public String getPort()
	{
		return port;
	}
	public void setPort(String port)
	{
		this.port = port;
	}
	
	private String user;
	public String getUser()
	{
		return user;
	}
	public void setUser(String user)
	{
		this.user = user;
	}
	
	private String password;
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	private String configuration;
	public String getConfiguration()
	{
		return configuration;
	}
	public void setConfiguration(String configuration)
	{
		this.configuration = configuration;
	}
	
	private String queue;
	public String getQueue()
	{
		return queue;
	}
	public void setQueue(String queue)
	{
		this.queue = queue;
	}
	
	private OptionSpecification[] options;
	/**
	 * Never returns null: a missing array is replaced by an empty one, which is kept.
	 */
	public OptionSpecification[] getOptions()
	{
		if(options == null)
		{
			options = new OptionSpecification[0];
		}
		return options;
	}
	
	public void setOptions(OptionSpecification value[])
	{
		options = value;
	}
	
	/**
	 * Returns "" when RTConfiguration.Options has no entry of that name, even if the option was
	 * given.
	 */
	public String getOptionValue(String name)
	{
		OptionSpecification option = null;
		// Reads the field directly, so a null array means no option was found and the configured
		// default applies.
		if(options != null)
		{
			for(OptionSpecification o: options)
			{
				// Names match case-sensitively and the first one wins. An option with a null name
				// throws here.
				if(o.getName().equals(name))
				{
					option = o;
					break;
				}
			}
		}
		OptionConfiguration optionCfg = null;
		for(OptionConfiguration o: RTConfiguration.Options)
		{
			if(o.getName().equals(name))
			{
				optionCfg = o;
				return optionCfg.getValue(option);
			}
		}
		
		return "";
	}
	
	// reads configuration from the document element node
	public static PrintServiceConfiguration open(Element root)
	{
		PrintServiceConfiguration printService = new PrintServiceConfiguration();
		printService.name = Utilities.a(root, AttributeName, "");
		printService.directory = Utilities.a(root, AttributeDirectory, "");
		// FileName is the only attribute here read with a non-empty fallback, "output.efd".
		printService.fileName = Utilities.a(root, AttributeFileName, "output.efd");
		printService.processWDirector = FormattingHelper.StringToBoolean(Utilities.a(root, AttributeProcessWDirector, ""), false);
		printService.webServiceUrl = Utilities.a(root, AttributeWebServiceUrl, "");
		printService.host =  Utilities.a(root, AttributeHost, "");
		printService.port =  Utilities.a(root, AttributePort, "");
		printService.user =  Utilities.a(root, AttributeUser, "");
		// The stored password is whatever decryptPassword returns, not the raw attribute text.
		printService.password =  FormattingHelper.decryptPassword(Utilities.a(root, AttributePassword, ""));
		printService.configuration =  Utilities.a(root, AttributeConfiguration, "");
		printService.queue =  Utilities.a(root, AttributeQueue, "");
		
		// collect the option child elements
		NodeList oList = root.getElementsByTagName(OptionSpecification.Tag);
		// getElementsByTagName matches all descendants in document order, not only direct
		// children, so nested Option elements are collected too.
		List<OptionSpecification> optionList = new ArrayList<OptionSpecification>(oList.getLength());
		for (int i = 0; i < oList.getLength(); i++){
			Node n = oList.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE){
				optionList.add(OptionSpecification.open((Element)n));
			}
		}
			
		// With no Option elements, options stays null; getOptions still returns an empty array.
		if (optionList.size() > 0){
			OptionSpecification[] options = new OptionSpecification[optionList.size()];
			for (int i = 0; i < options.length; i++){
				options[i] = optionList.get(i);
			}
			printService.setOptions(options);
		}
		
		return printService;
	}
}
