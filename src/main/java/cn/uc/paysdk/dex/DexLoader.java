/*
 * Copies entry.xml and the jar files from the app assets into a jars folder under the app's files
 * directory. It loads each jar through a chain of DexClassLoaders and maps every command to the
 * IDispatcher that the jar's entry class returns. creator drives the whole path: init resolves the
 * context and odex folder, then check releases files again if needed and parses entry.xml into
 * cmd2JarMap and jar2DispatcherMap, and then each jar is loaded, validated and registered. On
 * failure, reCreate wipes the released files and retries creator once. A single shared instance
 * keeps the maps and the loadSuccess flag that both getDispatcher overloads read; only getInstance
 * and destroy are synchronized.
 */
package cn.uc.paysdk.dex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.setting.SdkPreference;
import cn.uc.paysdk.utils.SDKLog;
import cn.uc.paysdk.utils.SDKSecurityUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 把assets中UCPaySDK/jars目录下的entry.xml和jar包释放到app内部存储目录（files/UCPaySDK/jars/）中，
 * 利用ClassLoader对jar包作动态加载，并返回各命令对应的IDispatcher
 */
public class DexLoader {

	private static final String CLASS_NAME = "DexLoader";
	private Context ctx = null;

	// xml名称
	private static final String ENTRY_XML = "entry.xml";

	// jar存放文件夹
	private static final String JAR_FOLDER_NAME = "jars";

	// odex存放文件夹
	private static final String OPTIMIZE_FOLDER_NAME = "odex";

	// execute Command(taken from xml) -> jar mapping
	private HashMap<Commands, String> cmd2JarMap = null;

	// jar name -> DispatcherPath mapping 
	private LinkedHashMap<String, JarEntryParser.DispatcherPath> jar2DispatcherMap = null;
	/**
	 * Holds one dispatcher per module name, using the keys of jar2DispatcherMap. creator fills it,
	 * and getDispatcher(String) reads from it.
	 */
	private HashMap<String, IDispatcher> jar2Dispatcher = null;

	// execute Command(liked in cmd2JarMap) -> IDispatcher
	private HashMap<Commands, IDispatcher> dexClassMap = null;

	/**
	 * Only the constructor resets this counter. With MAX_RETRY_COUNT at 1, an instance retries
	 * creator at most once over its whole life, not once per call.
	 */
	private int retryCount = 0;
	private static final int MAX_RETRY_COUNT = 1;

	/**
	 * Free space in MB that releaseJar requires. It starts at 2 and is replaced by the minimum
	 * that entry.xml gives once the file is parsed.
	 */
	private int minSpace = 2;
	/**
	 * Set only after every dispatcher has been registered. While it is false, both getDispatcher
	 * overloads return null.
	 */
	private boolean loadSuccess = false;
	// expect UCPaySDK/jars folder under assets
	private AssetManager assetManager = null;
	/**
	 * entry.xml中的版本低于此版本时,需要重新释放entry.xml和jar包
	 */
	private static final String REX_VER = "3.7.2";

	/**
	 * Set by clearRexData and passed to ODexValidate. Nothing shown sets it back to false, so it
	 * stays true for the rest of the instance's life.
	 */
	private boolean needRebuild = false;

	/**
	 * If CommonVars.context is still null here, ctx stays null, and creator calls init again
	 * before it uses ctx.
	 */
	private DexLoader() {
		retryCount = 0;
		init();
	}

	private static DexLoader sLoader = null;

	/**
	 * The next getInstance call builds a fresh instance with retryCount back at 0 and empty maps.
	 */
	public static synchronized void destroy() {
		sLoader = null;
	}

	/**
	 * @return 返回单例实例
	 */
	public static synchronized DexLoader getInstance() {
		if (sLoader == null) {
			sLoader = new DexLoader();
		}
		return sLoader;
	}

	@SuppressLint("NewApi")
	public Map<Commands, IDispatcher> creator() {

		SDKLog.d("creator", "==creator==");
		// init runs on every call, so a context set after the instance was built is still picked
		// up. Without a context, creator returns null and no retry happens.
		if (!init()) {
			SDKLog.w(CLASS_NAME, "DexLoader初始化失败");
			return null;
		} else {
			SDKLog.d(CLASS_NAME, "DexLoader初始化成功");
		}

		// Repeated calls return the cached map without loading the jars again.
		if (loadSuccess && dexClassMap != null) {
			SDKLog.d("creator", "jar包已经加载成功");
			return dexClassMap;
		} else {
			reset();
			dexClassMap = new HashMap<Commands, IDispatcher>();
		}
		// 加载资源jar包路径设定。
		setJarPath();

		try {
			// 检查entry.xml，需要时重新释放entry.xml和jar包，并解析entry.xml
			if (check()) {
				jar2Dispatcher = new HashMap<String, IDispatcher>();

				ClassLoader classLoader = null;
				Class<?> entryClazz = null;
				// 依次加载entry.xml中配置的jar包，创建入口类实例，并以模块名为键存入jar2Dispatcher中
				for (String jarName : jar2DispatcherMap.keySet()) {
					// 入口类名
					String entryClass = jar2DispatcherMap.get(jarName).entryClass;
					// jar包文件名
					String entryjar = jar2DispatcherMap.get(jarName).entryjar;
					// 把entryjar换成.dex,获得对应的dex文件名
					String odexFileName = entryjar.replace(".jar", ".dex");
					SDKLog.d("creator", "entryClass:" + entryClass + " entryjar:" + entryjar + " coreName:" + jarName + " ");

					// 第一个jar包以ApplicationContext的ClassLoader为父加载器，之后以上一个ClassLoader为父加载器
					classLoader = makeClassLoader(
							//	jar包路径
							jarFolderPath + File.separator + entryjar, 
							//	files/UCPaySDK/jars/odex目录
							this.optimizeFolderPath, 
							null,
							classLoader == null ? this.ctx.getClassLoader() : classLoader // ApplicationContext中的ClassLoader
					);
					
					// 按給出的類名加載入口類
					entryClazz = classLoader.loadClass(entryClass);
					// dex文件存在且长度大于零时，校验dex文件
					if (new File(optimizeFolderPath + File.separator + odexFileName).length() > 0) { 
						// The check runs only when the dex output exists and is non-empty. On
						// failure, creator returns the result of reCreate directly instead of
						// going through the catch blocks.
						if (!SDKSecurityUtil.ODexValidate(optimizeFolderPath + File.separator + odexFileName, jarName,
								needRebuild)) {
							Logger.markError("init", "init.module_md5_error");
							SDKLog.e("creator", "validate odex maybe modify or load occur error!");
							return reCreate();
						}
					}
					// 调用入口类的getInstance方法获得IDispatcher实例
					IDispatcher dispatcher = (IDispatcher) entryClazz.getMethod("getInstance").invoke(null);
					// 以模块名和IDispatcher实例为键值对存储在jar2Dispatcher中
					jar2Dispatcher.put(jarName, dispatcher);
				}

				// 以Commands为key，对应的IDispatcher为value循环存储在dexClassMap中
				for (Commands command : cmd2JarMap.keySet()) {
					// Every command must name a loaded jar; an unknown jar throws
					// ClassNotFoundException, which the catch below turns into a retry. A null
					// dispatcher for a known jar is skipped without error.
					String jarName = cmd2JarMap.get(command);
					if (jar2Dispatcher.containsKey(jarName)) {
						IDispatcher dispatcher = jar2Dispatcher.get(jarName);
						if (dispatcher != null) {
							dexClassMap.put(command, dispatcher);
						}
					} else {
						throw new ClassNotFoundException();
					}
				}
				// Registration waits until dexClassMap holds every command, so each module gets
				// the complete map that also covers the other modules' dispatchers.
				for (String jarName : jar2Dispatcher.keySet()) {
					jar2Dispatcher.get(jarName)
							.register(this.ctx, REX_VER, SdkListener.getSdkListener(), dexClassMap);
				}
				loadSuccess = true;
				return dexClassMap;
			}
			// A false check returns null with no retry, unlike the exceptions below.
			return null;
		} catch (ClassNotFoundException e) {
			Logger.markError("init", "init.module_not_find_entry");
			SDKLog.e("creator", 5021, "找不到对应jar包入口类");
		} catch (IllegalAccessException e) {
			Logger.markError("init", "init.module_instance_failure");
			SDKLog.e("creator", 5022, "创建jar入口类实例失败");
		} catch (IOException e) {
			Logger.markError("init", "init.module_file_no_exist");
			SDKLog.e("creator", 5022, e.getMessage());
		} catch (XmlPullParserException e) {
			Logger.markError("init", "init.module_xml_parse_error");
			SDKLog.e("creator", 5022, e.getMessage());
		} catch (InvocationTargetException e) {
			// This branch only logs; it records no error mark, unlike its neighbours.
			SDKLog.e("creator", 5023, "入口类实例化错误,配置文件错误?");
		} catch (NoSuchMethodException e) {
			Logger.markError("init", "init.module_not_find_entry");
			SDKLog.e("creator", 5024, "找不到入口实例方法 getInstance()");
		} catch (Throwable e) {
			// Catches everything else, including runtime errors from loading or invoking classes,
			// and still falls through to the retry.
			e.printStackTrace();
		}
		loadSuccess = false;
		return reCreate();
	}

	/**
	 * clearRexData deletes entry.xml, so the retried check finds it missing and releases
	 * everything from assets again.
	 */
	private Map<Commands, IDispatcher> reCreate() {
		reset();
		clearRexData(false);
		if (this.retryCount < MAX_RETRY_COUNT) {
			this.retryCount++;
			return this.creator();
		} else {
			SDKLog.e("reCreate", 5025,
					String.format("达到最大动态加载重试次数：%s,异常停止", MAX_RETRY_COUNT));
			return null;
		}
	}

	/**
	 * 重置资源，主要用于步骤失败后的重置
	 */
	private void reset() {
		loadSuccess = false;
		if (jar2Dispatcher != null) {
			jar2Dispatcher.clear();
			jar2Dispatcher = null;
		}
		if (dexClassMap != null) {
			dexClassMap.clear();
			dexClassMap = null;
		}
		// 已释放的文件不重置
		SDKLog.d("DexLoader", "重置Dexloader(重置内部变量而不重新release jar包)!");
	}

	/**
	 * creator passes null as librarySearchPath, so the loaders it builds have no native library
	 * path.
	 */
	public ClassLoader makeClassLoader(String jarPath, String optimizePath, String librarySearchPath, ClassLoader parent) {
		return new DexClassLoader(jarPath, optimizePath, librarySearchPath, parent);
	}

	private String jarFolderPath;

	private String xmlPath;
	private String optimizeFolderPath;
	private String jarAssetPath;

	/**
	 * 设定jar包的释放目录
	 */
	private void setJarPath() {
		// Both branches give the same folder; only the log message depends on whether a resource
		// project is recorded.
		if (TextUtils.isEmpty(SdkPreference.getRexProj())) {
			jarFolderPath = ctx.getFilesDir().getAbsolutePath() + File.separator + "UCPaySDK" + File.separator + JAR_FOLDER_NAME;
			SDKLog.d("setJarPath", "使用目录jar->" + jarFolderPath);
		} else {
			jarFolderPath = ctx.getFilesDir().getAbsolutePath() + File.separator + "UCPaySDK" + File.separator + JAR_FOLDER_NAME;
			SDKLog.d("setJarPath", "使用资源目录jar->" + jarFolderPath);
		}
	}

	/**
	 * Built from jarFolderPath, so setJarPath must run first.
	 */
	private void setXmlPath() {
		xmlPath = this.jarFolderPath + File.separator + ENTRY_XML;
	}

	/**
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private boolean xmlParser() throws IOException, XmlPullParserException {
		// Returns true whenever it returns at all; parse failures arrive as exceptions that
		// propagate to creator.
		JarEntryParser parser = new JarEntryParser();
		parser.parser(xmlPath);
		cmd2JarMap = parser.getMapping();
		jar2DispatcherMap = parser.getModuleMap();
		minSpace = parser.getMinRequireSpace();
		return true;
	}

	/**
	 * When files are reset, the XML is released and parsed before releaseJar runs, because
	 * releaseJar loops over jar2DispatcherMap and checks minSpace, both of which come from the
	 * parse.
	 */
	private boolean check() throws IOException, XmlPullParserException {
		boolean available = false;
		setXmlPath();
		
		// 读取entry.xml文件看其中的版本是否比本类的REX_VER老
		if (this.needResetRex()) {
			// 资源需要重置
			this.clearRexData(false);
			// 进行资源包释放
			if (this.releaseXml()) {

				if (this.xmlParser()) {
					if (this.releaseJar()) {
						available = true;
					}
				}
			}
		} else {
			// 无需重置资源，直接解析entry.xml
			if (this.xmlParser()) {
				available = true;
			}
		}
		return available;
	}

	/**
	 * 如果当前的path下的entry.xml不存在或为空,则返回值为ture
	 * 如果当前的path下的entry.xml存在但entry.xml中的REX版本比sdk（REX_VER）老,则返回值为true
	 * 否则返回值 false
	 * 
	 * @return
	 */

	private boolean needResetRex() {
		boolean needRe = false;
		File file = new File(xmlPath);
		// A missing file and an empty file both count as needing a reset.
		if (!file.exists() || file.length() == 0) {
			needRe = true;
		}
		if (needRe) {
			if (TextUtils.isEmpty(SdkPreference.getRexProj())) {
				SDKLog.d("needResetUI", "没有进行过资源释放");
			} else {
				SDKLog.e("needResetUI", "已释放的资源文件中缺少entry.xml文件");
			}
		} else {

			try {
				// 按entry.xml的目录解析文件
				JarEntryParser jarEntryParser = new JarEntryParser();
				jarEntryParser.parser(xmlPath);
				String ver = jarEntryParser.getVersion();
				SDKLog.d("needResetUI", "xml_ver:" + ver + " dexloader_ver:" + REX_VER + " ");
				// A negative result from versionCompare against REX_VER forces a reset; an equal
				// or newer version keeps the released files.
				if (VersionUtil.versionCompare(ver, REX_VER) < 0) {
					needRe = true;
				}
			} catch (XmlPullParserException e) {
				Logger.markError("init", "init.module_xml_parse_error");
				SDKLog.e("needResetUI", "entry.xml文件XML解析错误!");
			} catch (Throwable e) {
				Logger.markError("init", "init.module_xml_parse_error");
				SDKLog.e("needResetUI", "entry.xml文件XML读取错误!");
			}
		}
		return needRe;
	}

	private void clearRexData(boolean clearXml) {
		SDKLog.d("clearRexData", "资源需要重置");
		SdkPreference.setRexProj("");
		// Paths are recomputed here, but optimizeFolderPath comes from init, which must have run
		// before this.
		this.setJarPath();
		this.setXmlPath();
		File jarFolder = new File(this.jarFolderPath);
		if (jarFolder != null) {
			if (jarFolder.exists()) {
				File[] fileList = jarFolder.listFiles();
				if (fileList != null) {
					for (File jarFile : fileList) {
						if (jarFile.isFile()) {
							// Only plain files are deleted. The odex subfolder lives inside the
							// jars folder, so it is skipped here and emptied below.
							jarFile.delete();
						}
					}
				}
			} else {
				jarFolder.mkdirs();
			}
		}
		// odex
		File odexFolder = new File(this.optimizeFolderPath);
		if (odexFolder != null) {
			if (odexFolder.exists()) {
				File[] fileList = odexFolder.listFiles();
				if (fileList != null) {
					for (File dexFile : fileList) {
						if (dexFile.isFile()) {
							dexFile.delete();
						}
					}
				}
			} else {
				odexFolder.mkdirs();
			}
		}
		this.needRebuild = true;
	}

	/**
	 * 先校验剩余空间，再把assets中的jar包释放到baseUrl目录
	 * 
	 * @return
	 */
	private boolean releaseJar() {
		SDKLog.d("releaseJar", "==releaseJar==");
		// The comparison is strict: with minSpace 2, exactly 2.0 MB free fails.
		if (this.isAppDataDirLeftSpaceEnough(minSpace)) {
			// The first failing jar returns false. Jars already copied stay on disk until the next
			// clearRexData.
			for (String jarFileName : jar2DispatcherMap.keySet()) {
				String jarName = jar2DispatcherMap.get(jarFileName).entryjar;

				byte buf[] = new byte[1024];
				int len;
				try {
					// 取得assets下UCPaySDK/jars目录下的jar文件路径
					String assetJarPath = jarAssetPath + jarName;
					// 获得对assets目录下加载文件的文件流
					InputStream in = assetManager.open(assetJarPath);
					// 真实要去加载目录下的对应jar文件
					FileOutputStream out = null;
					try {
						File fOut = new File(jarFolderPath + File.separator + jarName);
						// createNewFile returns false if the file exists, but FileOutputStream
						// truncates the file anyway, so old content is overwritten.
						fOut.createNewFile();
						out = new FileOutputStream(fOut);
						// The copy stops when read returns 0 or -1.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						in.close();
						if (out != null) {
							out.close();
						}
					}
				} catch (IOException e) {
					Logger.markError("init", "init.module_file_no_exist");
					SDKLog.e("releaseJar", "找不到对应的Jar包,释放失败");
					return false;
				} catch (RuntimeException e) {
					// SecurityException
					Logger.markError("init", "init.module_release_failed");
					e.printStackTrace();
					return false;
				}
			}
			return true;
		} else {
			Logger.markError("init", "init.module_no_space");
			SDKLog.w("releaseJar", String.format("内存不足%dm，释放jar失败", minSpace));
			return false;
		}
	}

	/**
	 * 把assets中的entry.xml释放到xmlPath
	 * 
	 * @return
	 */
	private boolean releaseXml() {
		SDKLog.d("releaseXml", "==releaseXML==");
		// The XML needs strictly more than 1 MB free, a fixed threshold, because minSpace is
		// unknown until the file has been parsed.
		if (this.isAppDataDirLeftSpaceEnough(1)) {
			byte buf[] = new byte[1024];
			int len;
			try {
				// 获得对assets目录下加载文件的文件流
				InputStream in = assetManager.open(jarAssetPath + ENTRY_XML);
				// 真实要去加载目录下的entry.xml文件
				FileOutputStream out = null;
				try {
					File fOut = new File(xmlPath);
					fOut.createNewFile();
					out = new FileOutputStream(fOut);
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
				return true;
			} catch (IOException e) {
				Logger.markError("init", "init.module_xml_parse_error");
				SDKLog.e("releaseXml", "读取entry.xml配置文件失败!");
			} catch (RuntimeException e) {
				Logger.markError("init", "init.module_xml_parse_error");
				// SecurityException
				e.printStackTrace();
			}
		} else {
			Logger.markError("init", "init.module_no_space");
			SDKLog.w("releaseXml", "内存不足，释放xml配置文件失败!");
		}
		return false;
	}

	private boolean isAppDataDirLeftSpaceEnough(int limitValueMb) {
		return getDataDirLeftSpace() > limitValueMb;
	}

	/**
	 * Free space is measured on CommonVars.context's files directory, not ctx. Example: 4096-byte
	 * blocks × 1024 available blocks = 4,194,304 bytes, which divides to 4.0 MB. The long product
	 * is formed before the division in double.
	 */
	public double getDataDirLeftSpace() {
		String path = CommonVars.context.getFilesDir().getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getAvailableBlocks();
		return blockSize * blockCount / (1024d * 1024d);
	}

	/**
	 * 初始化上下文和odex存放目录
	 * 
	 * @return
	 */
	public boolean init() {
		boolean hasInit = false;
		if (CommonVars.context != null) {
			this.ctx = CommonVars.context.getApplicationContext();
			this.assetManager = ctx.getAssets();
			// The odex folder is nested inside the jars folder, so clearRexData's jar-folder pass
			// must skip directories to keep it.
			optimizeFolderPath = this.ctx.getFilesDir() + File.separator + "UCPaySDK" + File.separator + JAR_FOLDER_NAME
					+ File.separator + OPTIMIZE_FOLDER_NAME;
			File file = new File(optimizeFolderPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Ends with a separator so that jar names and ENTRY_XML can be appended directly.
			jarAssetPath = "UCPaySDK" + File.separator + JAR_FOLDER_NAME + File.separator;
			SDKLog.d(CLASS_NAME, "init");
			hasInit = true;
		} else {
			SDKLog.d(CLASS_NAME, "noinit");
			hasInit = false;
		}
		return hasInit;
	}

	/**
	 * 获取IDispatcher实例
	 * 
	 * @param cmd
	 * @return
	 */
	public IDispatcher getDispatcher(Commands cmd) {
		// Returns null until a load has fully succeeded, and null for commands that entry.xml does
		// not list.
		if (loadSuccess && dexClassMap != null && dexClassMap.containsKey(cmd)) {
			return dexClassMap.get(cmd);
		}
		return null;
	}

	/**
	 * 根据模块名获取IDispatcher实例
	 * 
	 * @param moduleName 模块名
	 * @return
	 */
	public IDispatcher getDispatcher(String moduleName) {
		// Membership is checked in jar2DispatcherMap, but the value is read from jar2Dispatcher,
		// which loadSuccess guarantees was filled.
		if (loadSuccess && jar2DispatcherMap != null && jar2DispatcherMap.containsKey(moduleName)) {
			return jar2Dispatcher.get(moduleName);
		}
		return null;
	}
}
