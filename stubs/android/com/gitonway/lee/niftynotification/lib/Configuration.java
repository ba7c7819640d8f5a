// Stand-in for NiftyNotification's Configuration (the look of its in-app notification bar) and
// its Builder: the built Configuration keeps the values set in public final fields.
package com.gitonway.lee.niftynotification.lib;

public class Configuration {
	public final long animDuration;
	public final long dispalyDuration;
	public final String backgroundColor;
	public final String textColor;
	public final int textPadding;
	public final int viewHeight;
	public final int textLines;
	public final int textGravity;

	private Configuration(Builder b) {
		animDuration = b.animDuration;
		dispalyDuration = b.dispalyDuration;
		backgroundColor = b.backgroundColor;
		textColor = b.textColor;
		textPadding = b.textPadding;
		viewHeight = b.viewHeight;
		textLines = b.textLines;
		textGravity = b.textGravity;
	}

	public static class Builder {
		private long animDuration;
		private long dispalyDuration;
		private String backgroundColor;
		private String textColor;
		private int textPadding;
		private int viewHeight;
		private int textLines;
		private int textGravity;

		public Builder setAnimDuration(long animDuration) {
			this.animDuration = animDuration;
			return this;
		}

		public Builder setDispalyDuration(long dispalyDuration) {
			this.dispalyDuration = dispalyDuration;
			return this;
		}

		public Builder setBackgroundColor(String backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		public Builder setTextColor(String textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder setTextPadding(int textPadding) {
			this.textPadding = textPadding;
			return this;
		}

		public Builder setViewHeight(int viewHeight) {
			this.viewHeight = viewHeight;
			return this;
		}

		public Builder setTextLines(int textLines) {
			this.textLines = textLines;
			return this;
		}

		public Builder setTextGravity(int textGravity) {
			this.textGravity = textGravity;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
