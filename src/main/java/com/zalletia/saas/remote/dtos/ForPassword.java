/*
 * Carries one Boolean flag, which reads null until setIshas is called.
 */
package com.zalletia.saas.remote.dtos;

public class ForPassword {
    private Boolean ishas;

    public Boolean getIshas() {
        return ishas;
    }

    public void setIshas(Boolean ishas) {
        this.ishas = ishas;
    }
}
