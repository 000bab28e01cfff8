package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for com.teamdev.jxbrowser.engine.EngineOptions of JxBrowser (a commercial Chromium
 * engine for Java), which this build does not carry: the options the engine would start with.
 */
public final class EngineOptions {

	private final RenderingMode renderingMode;
	private final Path userDataDir;
	private final List switches;

	private EngineOptions(Builder b) {
		this.renderingMode = b.renderingMode;
		this.userDataDir = b.userDataDir;
		this.switches = Collections.unmodifiableList(new ArrayList(b.switches));
	}

	public static Builder newBuilder(RenderingMode mode) {
		return new Builder(mode);
	}

	public RenderingMode renderingMode() {
		return renderingMode;
	}

	public Path userDataDir() {
		return userDataDir;
	}

	public List switches() {
		return switches;
	}

	public static final class Builder {
		private final RenderingMode renderingMode;
		private Path userDataDir;
		private final List switches = new ArrayList();

		Builder(RenderingMode mode) {
			this.renderingMode = mode;
		}

		public Builder userDataDir(Path dir) {
			this.userDataDir = dir;
			return this;
		}

		public Builder addSwitch(String name) {
			switches.add(name);
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}
