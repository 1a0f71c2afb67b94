package com.dalritix.dalritix;

import static org.junit.Assert.assertEquals;

import com.dalritix.dalritix.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void newUserLandsOnLogin() {
        launch();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
