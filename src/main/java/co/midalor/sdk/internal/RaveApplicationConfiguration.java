/*
 * Holds an application configuration built from two JSON objects: a feature control with an
 * enabled flag and a suspend_checks number, and a resource bundle described by URL, checksum,
 * size, name, version and app version bounds. Parsing copies each JSON key into a setter. The
 * outer class and both nested types implement Externalizable, so each readExternal must read
 * exactly what its writeExternal wrote, in the same order.
 */
package co.midalor.sdk.internal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.json.JSONObject;

public class RaveApplicationConfiguration implements Externalizable {

	private Control mFeatureControl;
	private ConfigBundle mResourceInfo;

	/**
	 * Both arguments are dereferenced while parsing, so neither may be null.
	 */
	public RaveApplicationConfiguration(JSONObject controlObj, JSONObject configObj) {
		this();
		this.mFeatureControl = parseControl(controlObj);
		this.mResourceInfo = parseConfigBundle(configObj);
	}

	/**
	 * Externalizable needs this public no-arg constructor: deserialization creates the object with
	 * it, then calls readExternal.
	 */
	public RaveApplicationConfiguration() {
	}

	private RaveApplicationConfiguration.Control parseControl(JSONObject controlData) {
		Control control = new Control();

		// optBoolean gives false and optLong gives 0 when a key is absent, so missing fields parse
		// without error.
		control.setEnabled(controlData.optBoolean("enabled"));
		control.setSuspendChecks(controlData.optLong("suspend_checks"));

		return control;
	}

	private RaveApplicationConfiguration.ConfigBundle parseConfigBundle(JSONObject configData) {
		ConfigBundle config = new ConfigBundle();

		// optString yields an empty string for an absent key, so no bundle field is left null
		// after parsing.
		config.setUplodadAt(configData.optString("uploaded_at"));
		config.setUuid(configData.optString("uuid"));
		config.setAppMaxVersion(configData.optString("app_max_version"));
		config.setAppMinVersion(configData.optString("app_min_version"));
		config.setMd5(configData.optString("md5"));
		config.setName(configData.optString("name"));
		config.setSize(configData.optString("size"));
		config.setUrl(configData.optString("url"));
		config.setVersion(configData.optString("version"));

		return config;

	}

	/**
	 * Only the bundle has a getter; the control is reachable only through toString and
	 * serialization.
	 */
	public ConfigBundle getConfigBundle() {
		return mResourceInfo;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must match the order in writeExternal: control first, then bundle.
		this.mFeatureControl = (Control) in.readObject();
		this.mResourceInfo = (ConfigBundle) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// writeObject runs each nested type's own writeExternal; fields left null by the no-arg
		// constructor are written as null and read back as null.
		out.writeObject(mFeatureControl);
		out.writeObject(mResourceInfo);
	}

	@Override
	public String toString() {
		return "ApplicationConfigEntity [mFeatureControl=" + mFeatureControl + ", mResourceInfo=" + mResourceInfo + "]";
	}

	/**
	 * Serialized as a boolean followed by a long, and both Externalizable methods must keep that
	 * order.
	 */
	public static class Control implements Externalizable {

		private boolean mEnabled;
		private long mSuspendChecks;

		public void setEnabled(boolean isEnabled) {
			this.mEnabled = isEnabled;
		}

		public void setSuspendChecks(long suspendChecks) {
			this.mSuspendChecks = suspendChecks;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.mEnabled = in.readBoolean();
			this.mSuspendChecks = in.readLong();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(mEnabled);
			out.writeLong(mSuspendChecks);
		}

		@Override
		public String toString() {
			return "Control [mEnabled=" + mEnabled + ", mSuspendChecks=" + mSuspendChecks + "]";
		}

	}

	/**
	 * Nine strings serialized in a fixed order; a new field must be added at the same position in
	 * both readExternal and writeExternal, and data written before such a change will no longer
	 * line up.
	 */
	public static class ConfigBundle implements Externalizable {
		private String mUplodadAt;
		private String mUuid;
		private String mUrl;
		private String mName;
		private String mVersion;
		private String mAppMaxVersion;
		private String mAppMinVersion;
		private String mMd5;
		private String mSize;

		public void setUplodadAt(String uplodadAt) {
			this.mUplodadAt = uplodadAt;
		}

		public void setUuid(String uuid) {
			this.mUuid = uuid;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public void setName(String name) {
			this.mName = name;
		}

		public void setVersion(String version) {
			this.mVersion = version;
		}

		public void setAppMaxVersion(String appMaxVersion) {
			this.mAppMaxVersion = appMaxVersion;
		}

		public void setAppMinVersion(String appMinVersion) {
			this.mAppMinVersion = appMinVersion;
		}

		public String getMd5() {
			return mMd5;
		}

		public void setMd5(String md5) {
			this.mMd5 = md5;
		}

		public void setSize(String mSize) {
			this.mSize = mSize;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Each cast succeeds because writeExternal puts only strings or nulls at these
			// positions.
			this.mUplodadAt = (String) in.readObject();
			this.mUuid = (String) in.readObject();
			this.mUrl = (String) in.readObject();
			this.mName = (String) in.readObject();
			this.mVersion = (String) in.readObject();
			this.mAppMaxVersion = (String) in.readObject();
			this.mAppMinVersion = (String) in.readObject();
			this.mMd5 = (String) in.readObject();
			this.mSize = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(mUplodadAt);
			out.writeObject(mUuid);
			out.writeObject(mUrl);
			out.writeObject(mName);
			out.writeObject(mVersion);
			out.writeObject(mAppMaxVersion);
			out.writeObject(mAppMinVersion);
			out.writeObject(mMd5);
			out.writeObject(mSize);
		}

		@Override
		public String toString() {
			return "ConfigBundle [mUplodadAt=" + mUplodadAt + ", mUuid=" + mUuid + ", mUrl=" + mUrl + ", mName=" + mName
					+ ", mVersion=" + mVersion + ", mAppMaxVersion=" + mAppMaxVersion + ", mAppMinVersion="
					+ mAppMinVersion + ", mMd5=" + mMd5 + ", mSize=" + mSize + "]";
		}
	}

}
