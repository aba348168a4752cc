/*
 * Plain holder for one balance record: a note string, the balance and income amounts as doubles,
 * and add_time as an int. Each has a getter and setter, and none of them converts or checks its
 * value.
 */
package com.garnevex.chop.model;

public class MyBalanceDetail extends PlaceholderModel{

    private String bak;
    private double balance;
    private int add_time;
    private double income;

    public String getBak() {
        return bak;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }
}
