package com.elvato.flytv.model;

/**
 * The signed-in user, not Parcelable. Only the full name and phone can change after construction;
 * the id, email, password, device name, VIP flag and VIP end date stay fixed.
 */
public class User {
	private int userId;

	private String fullName;

	private String phone;

	private String email;

	private String password;

	private String deviceName;

	private boolean vipUser;

	private String endVipDate;

	public User() {
		super();
	}

	public User(int userId, String fullName, String phone, String email, String password, String deviceName,
			boolean vipUser, String endVipDate) {
		this.userId = userId;
		this.fullName = fullName;
		this.phone = phone;
		this.email = email;
		this.password = password;
		this.deviceName = deviceName;
		this.vipUser = vipUser;
		this.endVipDate = endVipDate;
	}

	public int getUserId() {
		return userId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
	
	public boolean isVipUser() {
		return vipUser;
	}
	
	public String getEndVipDate() {
		return endVipDate;
	}
}
