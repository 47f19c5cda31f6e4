/*
 * Plain holder pairing a user id with a CyvoTro, with no conversion and no checks on either field.
 */
package com.sg.norsalor.processor.model;

public class UserCyvoTro {
    private Long userId;
    private CyvoTro cyvoTro;

    public UserCyvoTro() {
    }

    public UserCyvoTro(Long userId, CyvoTro cyvoTro) {
        this.userId = userId;
        this.cyvoTro = cyvoTro;
    }

    public CyvoTro getCyvoTro() {
        return cyvoTro;
    }

    public Long getUserId() {
        return userId;
    }

    public void setCyvoTro(CyvoTro cyvoTro) {
        this.cyvoTro = cyvoTro;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
